// media3's RtspClient.SessionInfoListener under the name the decompiled RTSP code uses: fail = onSessionTimelineRequestFailed.
package app.rtsp;

public interface RtspListener {
    void fail(String message, Throwable cause);
}
