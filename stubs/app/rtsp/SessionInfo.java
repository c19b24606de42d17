// media3's RtspMessageUtil.RtspSessionHeader under the name the decompiled RTSP code uses: the session id and its timeout.
package app.rtsp;

public final class SessionInfo {
    public final String id;
    public final long timeoutMs;

    public SessionInfo(String id, long timeoutMs) {
        this.id = id;
        this.timeoutMs = timeoutMs;
    }
}
