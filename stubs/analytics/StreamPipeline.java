// media3's DefaultAnalyticsCollector under the second name the decompiled code uses: tracker is its media period queue tracker, player the player it watches.
package analytics;

public class StreamPipeline extends r2.d_2 {
    public final recording.StreamSettings tracker = new recording.StreamSettings();
    public media.RecorderConfig player;
}
