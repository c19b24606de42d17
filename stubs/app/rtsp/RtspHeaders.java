// media3's RtspHeaders under the name the decompiled RTSP code uses: get gives a header's last value; names are matched in their canonical spelling.
package app.rtsp;

import app.collect.HeaderMap;
import app.datastore.MultiMapBuilder;

import java.util.Collection;

public final class RtspHeaders {
    private static final String[] NAMES = {"Accept", "Allow", "Authorization", "Bandwidth", "Blocksize", "Cache-Control", "Connection", "Content-Base", "Content-Encoding", "Content-Language", "Content-Length", "Content-Location", "Content-Type", "CSeq", "Date", "Expires", "Location", "Proxy-Authenticate", "Proxy-Require", "Public", "Range", "RTP-Info", "RTCP-Interval", "Scale", "Session", "Speed", "Supported", "Timestamp", "Transport", "User-Agent", "Via", "WWW-Authenticate"};

    public final HeaderMap map;

    public RtspHeaders(MultiMapBuilder builder) {
        this.map = new HeaderMap(builder.build());
    }

    public String get(String name) {
        Collection<String> values = map.map.get(normalizeName(name));
        if (values == null || values.isEmpty()) {
            return null;
        }
        String last = null;
        for (String value : values) {
            last = value;
        }
        return last;
    }

    public static String normalizeName(String name) {
        for (String known : NAMES) {
            if (known.equalsIgnoreCase(name)) {
                return known;
            }
        }
        return name;
    }
}
