// Guava's MoreObjects.ToStringHelper under the name the decompiled files use: className{value, value, ...},
// its values held in a chain of rtsp.RtspResponse nodes that callers append at tail.
package strings;

import rtsp.RtspResponse;

public final class ToStringHelper {
    private final String className;
    private final RtspResponse head = new RtspResponse(4, false);
    public Object tail = head;

    public ToStringHelper(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(32).append(className).append('{');
        String separator = "";
        for (RtspResponse holder = head.next; holder != null; holder = holder.next) {
            builder.append(separator).append(holder.value);
            separator = ", ";
        }
        return builder.append('}').toString();
    }
}
