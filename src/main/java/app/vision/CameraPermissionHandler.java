/*
 * Callback that receives the camera-permission result for one start attempt of a LivePoseView,
 * identified by the session id captured at construction. It ignores the result if the view is
 * disposed and reports a denial as an error. When a newer generation has begun, it calls
 * scheduleStart unless the view is paused. Otherwise it requests the camera provider and continues
 * in a ProviderReadyTask run on the main executor.
 */
package app.vision;

import capture.Closeables;
import functions.UnaryCallback;
import futures.ProviderFuture;
import java.util.concurrent.Executor;
import kotlin.Unit;
import provider.CameraBinder;
import tasks.ProviderReadyTask;

public final class CameraPermissionHandler implements UnaryCallback {
    public final LivePoseView owner;
    public final long sessionId;

    public CameraPermissionHandler(LivePoseView owner, long sessionId) {
        this.owner = owner;
        this.sessionId = sessionId;
    }

    @Override
    public final Object invoke(Object p1) {
        LivePoseView owner = this.owner;
        long sessionId = this.sessionId;
        // The argument must be a Boolean; any other type fails the cast.
        boolean isGranted = ((Boolean) p1).booleanValue();
        owner.released = false;

        if (owner.disposed) {
            return Unit.INSTANCE;
        }

        if (!isGranted) {
            owner.restartPending = false;
            owner.paused = true;
            owner.stopCamera("permission");
            String msg = "未获得相机权限，可重新授权或从本机选择视频";
            owner.sendError("pose_camera_permission_denied", msg, null);
            return Unit.INSTANCE;
        }

        // A mismatch means a later start replaced this one, so this result is dropped and, unless
        // paused, scheduleStart is called again.
        if (sessionId != owner.generation) {
            owner.restartPending = false;
            if (!owner.paused) {
                LivePoseView.scheduleStart(owner);
            }
            return Unit.INSTANCE;
        }

        // While paused, or while the activity's state ranks below RESUMED, the camera is not
        // opened; restartPending is still cleared.
        if (owner.paused || owner.activity.q.c.compareTo(androidx.lifecycle.o.RESUMED) < 0) {
            owner.restartPending = false;
            return Unit.INSTANCE;
        }

        owner.updateStage(sessionId, "camera");

        CameraBinder binder = CameraBinder.INSTANCE;
        ProviderFuture provider = Closeables.requestProvider(owner.hostActivity);
        Executor executor = owner.mainExecutor;
        
        ProviderReadyTask callback = new ProviderReadyTask(2, sessionId, owner, provider);
        provider.addListener(callback, executor);

        return Unit.INSTANCE;
    }
}
