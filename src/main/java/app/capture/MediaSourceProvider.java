/*
 * Describes one streaming source in two forms. getFormatInfo parses the inherited capabilities
 * value as a Uri and attaches a MIME type picked from formatType. createRenderer builds an HTTP
 * data-source factory that carries the user agent and the extra headers, wraps it with the context
 * and installs it in a new source factory. Both methods read only values fixed by the constructor,
 * so they can be called in any order.
 */
package app.capture;

import android.content.Context;
import android.net.Uri;

import j2.a1_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import m6.w0_2;

public final class MediaSourceProvider extends CodecHolder {

    public final int formatType;

    public final HashMap headers;

    public final String userAgent;

    public MediaSourceProvider(String source, int formatType, HashMap headers, String userAgent) {
        super(source);
        this.formatType = formatType;
        this.headers = headers;
        this.userAgent = userAgent;
    }

    @Override
    public final j2.a0_2 getFormatInfo() {
        j2.s_2 dataSource = new j2.s_2();
        new a1_2();
        List emptyList = Collections.EMPTY_LIST;
        w0_2 emptyItems = w0_2.s;
        j2.v_2 remoteMediaFilter = new j2.v_2();
        j2.y_2 exoMediaMux = j2.y_2.a;
        Uri uri = Uri.parse((String) this.capabilities);
        // The converted index maps 1 to the Smooth Streaming manifest type, 2 to DASH and 3 to
        // HLS.
        int formatIndex = r.j_2.j(this.formatType);
        // Picks the MIME type for the stream format; other formats get none.
        String mimeType = formatIndex != 1 ? formatIndex != 2 ? formatIndex != 3 ? null : "application/x-mpegURL" : "application/dash+xml" : "application/vnd.ms-sstr+xml";
        // When parsing gives no Uri, no content is built and the returned item carries null in
        // that slot.
        j2.x_2 mediaContent = uri != null ? new j2.x_2(uri, mimeType, null, emptyList, emptyItems, -9223372036854775807L) : null;
        return new j2.a0_2("", new j2.u_2(dataSource), mediaContent, new j2.w_2(remoteMediaFilter), j2.d0_2.B, exoMediaMux);
    }

    @Override
    public final g3.c0_2 createRenderer(Context context) {
        j4.e_2 httpFactory = new j4.e_2(1);
        HashMap headers = this.headers;
        httpFactory.s = this.userAgent;
        httpFactory.q = true;
        // Headers are replaced only when some are given; the old map is cleared under the lock
        // first, so no earlier header survives next to the new ones.
        if (!headers.isEmpty()) {
            j0.l_2 properties = (j0.l_2) httpFactory.r;
            synchronized (properties) {
                properties.q = null;
                ((HashMap) properties.p).clear();
                ((HashMap) properties.p).putAll(headers);
            }
        }
        j0.l_2 dataSourceFactory = new j0.l_2(context, httpFactory);
        g3.r_2 sourceFactory = new g3.r_2(context);
        sourceFactory.b = dataSourceFactory;
        g3.q_2 delegate = sourceFactory.a;
        // A different factory clears the delegate's two cached maps, so nothing kept under the
        // previous factory carries over.
        if (dataSourceFactory != ((j0.l_2) delegate.e)) {
            delegate.e = dataSourceFactory;
            ((HashMap) delegate.c).clear();
            ((HashMap) delegate.d).clear();
        }
        return sourceFactory;
    }
}
