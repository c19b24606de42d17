// The decompiled code merges several library classes under this name; this one serves its uses as media3's RtspHeaders.Builder (header lines into a Guava ListMultimap) and as a tagged holder (value).
package app.datastore;

import com.google.common.collect.ImmutableListMultimap;

import java.util.List;

public class MultiMapBuilder {
    public final int tag;
    public final Object value;
    private final ImmutableListMultimap.Builder<String, String> headers = ImmutableListMultimap.builder();

    public MultiMapBuilder(int tag) {
        this(tag, null);
    }

    public MultiMapBuilder(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    public MultiMapBuilder(int cseq, Object userAgent, String sessionId) {
        this(13, null);
        headers.put("User-Agent", String.valueOf(userAgent));
        headers.put("CSeq", String.valueOf(cseq));
        if (sessionId != null) {
            headers.put("Session", sessionId);
        }
    }

    public MultiMapBuilder putAll(List<String> lines) {
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(app.rtsp.RtspHeaders.normalizeName(line.substring(0, colon).trim()), line.substring(colon + 1).trim());
            }
        }
        return this;
    }

    public ImmutableListMultimap<String, String> build() {
        return headers.build();
    }
}
