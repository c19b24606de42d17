// Guava's MoreObjects.ToStringHelper value holder under the name the decompiled files use (value, next).
package rtsp;

public final class RtspResponse {
    public final int kind;
    public final boolean flag;
    public Object value;
    public RtspResponse next;

    public RtspResponse(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
