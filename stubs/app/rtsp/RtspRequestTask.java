// media3's RtspRequest under the name the decompiled RTSP code uses: the method id, the target uri and the headers.
package app.rtsp;

import android.net.Uri;

public final class RtspRequestTask {
    public final Uri uri;
    public final int method;
    public final RtspHeaders headers;

    public RtspRequestTask(Uri uri, int method, RtspHeaders headers) {
        this.uri = uri;
        this.method = method;
        this.headers = headers;
    }
}
