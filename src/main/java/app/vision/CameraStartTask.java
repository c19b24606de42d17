/*
 * Runnable whose kind picks one of three actions on a DelayedCameraPlatformView: kinds 0 and 1
 * present the latest frame, kind 2 starts an asynchronous camera provider request, and any other
 * kind pushes the host's current state over its channel as onStateChanged. Provider start and the
 * state push both check the host's closed flag first, so they are skipped once the view is closed.
 */
package app.vision;

import cameraprovider.ProviderRegistry;
import concurrent.PendingFuture;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import util.Closeables;
import util.MessageEvent;

public final class CameraStartTask implements Runnable {
    public final int kind;
    public final DelayedCameraPlatformView host;

    public CameraStartTask(DelayedCameraPlatformView host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
            case 1:
                this.host.presentLatestFrame();
                break;
            case 2:
                DelayedCameraPlatformView host = this.host;
                if (!host.closed) {
                    if (!host.closed) {
                        AtomicBoolean pendingFlag = StabilityDiagnostics.pendingFlag;
                        // The provider_start stage is recorded with the session key before the
                        // request, so diagnostics show the attempt even when the request throws.
                        StabilityDiagnostics.recordStage(host.activity, "delayed_camera", "provider_start", host.sessionKey);
                        PendingFuture cameraProviderFuture;
                        try {
                            ProviderRegistry cameraX = ProviderRegistry.instance;
                            // A synchronous failure is reported with a fixed message and the
                            // provider_start stage, and the task returns without attaching any
                            // listener.
                            cameraProviderFuture = Closeables.requestProvider(host.activity);
                        } catch (Exception err) {
                            host.reportError("\u76f8\u673a\u542f\u52a8\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", "provider_start", err);
                            return;
                        }
                        // MessageEvent of type 10 gets the host and the future, and is registered
                        // to run on host.mainExecutor, so follow-up work happens on that executor
                        // rather than this thread.
                        MessageEvent listener = new MessageEvent(10, host, cameraProviderFuture);
                        cameraProviderFuture.addListener(listener, host.mainExecutor);
                    }
                }
                break;
            default:
                DelayedCameraPlatformView host2 = this.host;
                if (!host2.closed) {
                    // State is built only while the view is open and sent with a null third
                    // argument.
                    Map state = host2.buildState();
                    host2.channelHandle.a("onStateChanged", state, null);
                }
                break;
        }
    }
}
