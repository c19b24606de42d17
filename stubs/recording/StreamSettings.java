// media3's DefaultAnalyticsCollector.MediaPeriodQueueTracker under the name the decompiled code uses: the queued periods, the playing, reading and current ones, and the latest timeline.
package recording;

import java.util.List;

public class StreamSettings {
    public Object sources;
    public app.task.SurfaceSource first;
    public app.task.SurfaceSource latest;
    public Object current;
    public Object period;
    public Object timeline;

    public static Object find(Object player, List queue, app.task.SurfaceSource playingPeriod, media.DataSpace period) {
        if (playingPeriod != null && queue.contains(playingPeriod)) {
            return playingPeriod;
        }
        return queue.isEmpty() ? null : queue.get(0);
    }

    public void update(Object timeline) {
        this.timeline = timeline;
    }
}
