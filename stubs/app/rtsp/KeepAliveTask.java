// media3's RtspClient.KeepAliveMonitor under the name the decompiled RTSP code uses: sends OPTIONS every interval while scheduled.
package app.rtsp;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public final class KeepAliveTask implements Runnable {
    public final CameraConfig config;
    public final long intervalMs;
    public final Handler handler;
    public boolean scheduled;

    public KeepAliveTask(CameraConfig config, long intervalMs) {
        this.config = config;
        this.intervalMs = intervalMs;
        Looper looper = Looper.myLooper();
        // Falls back to the main looper; media3 throws when the thread has none.
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void run() {
        config.client.send(config.client.buildRequest(4, config.sessionId, Collections.emptyMap(), config.uri));
        handler.postDelayed(this, intervalMs);
    }
}
