/*
 * Reports the outcome of a zoom request to a result callback once the request's future completes.
 * It blocks on the future, then reports success with the zoom ratio only if the session is still
 * live, on the same generation and using the same camera. Otherwise, or on any exception, it
 * reports an error code.
 */
package app.vision;

import androidx.camera.core.Camera;

import bridge.ResultCallback;
import app.monitor.RequestMonitor;

import java.util.Collections;

public final class ZoomResultNotifier implements Runnable {

    public final RequestMonitor future;

    public final LivePoseView session;

    public final long sessionId;

    public final Camera camera;

    public final ResultCallback callback;

    public final float zoomRatio;

    public ZoomResultNotifier(RequestMonitor future, LivePoseView session, long sessionId, Camera camera, ResultCallback callback, float zoomRatio) {
        this.future = future;
        this.session = session;
        this.sessionId = sessionId;
        this.camera = camera;
        this.callback = callback;
        this.zoomRatio = zoomRatio;
    }

    @Override
    public final void run() {
        try {
            future.get();
            // A session change during the wait yields pose_zoom_cancelled rather than a success
            // for a camera that is no longer bound.
            if (
                session.disposed
                    || session.notReady
                    || sessionId != session.generation
                    || session.camera != camera
            ) {
                callback.error("pose_zoom_cancelled", "相机会话已切换", null);
                return;
            }

            callback.success(Collections.singletonMap("zoomRatio", (double) zoomRatio));
            return;
        } catch (Throwable error) {
            callback.error("pose_zoom_failed", "相机变焦未完成，请重试", null);
        }
    }
}
