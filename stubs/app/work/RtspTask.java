// media3 RtspClient's message-listener step under the name the decompiled RTSP code uses: kind 8 keeps a described session on the client; postTask runs a step on the client's thread; proceed starts playback at a pending seek position.
package app.work;

import android.os.Handler;
import android.os.Looper;

import app.common.RtspConstants;
import app.rtsp.CameraConfig;

import java.util.Collections;

public final class RtspTask implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;
    public Object config;

    public RtspTask(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    public void postTask(RtspTask task) {
        task.config = config;
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(task);
    }

    public void proceed() {
        CameraConfig client = (CameraConfig) config;
        if (client.pendingSeekTime != -9223372036854775807L) {
            client.client.send(client.client.buildRequest(6, client.sessionId, Collections.singletonMap("Range", RtspConstants.formatRange(client.pendingSeekTime)), client.uri));
        }
    }

    @Override
    public void run() {
        if (kind == 8) {
            ((CameraConfig) config).description = b;
        }
    }
}
