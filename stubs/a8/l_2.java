// media3's MediaMetricsListener.PendingFormatUpdate under the name the decompiled analytics code uses.
package a8;

public final class l_2 {
    public final j2.q_2 format;
    public final int selectionReason;
    public final String sessionId;

    public l_2(j2.q_2 format, int selectionReason, String sessionId) {
        this.format = format;
        this.selectionReason = selectionReason;
        this.sessionId = sessionId;
    }
}
