/*
 * Runnable with two behaviors on a LivePoseView. Kind 0 detaches and closes the current pose
 * engine and resets the viewport, model and frame bookkeeping. Any other kind runs the start
 * check: once the activity is at least RESUMED it waits for an attached, non-empty preview and a
 * valid rotation, reposting itself after 64 ms, restarts the camera when the preview size or
 * rotation no longer matches, and otherwise begins a new generation and requests camera
 * permission. startScheduled guards the repost, while restartPending and released gate a fresh
 * start.
 */
package app.vision;

import androidx.lifecycle.Lifecycle;
import collections.Lists;
import compat.ThreadChecker;
import helpers.BuilderUtil;
import kotlin.Result;
import kotlin.Unit;

public final class ViewportCheckTask implements Runnable {
    public final int kind;
    public final LivePoseView owner;

    public ViewportCheckTask(LivePoseView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LivePoseView releasingHost = this.owner;
                PoseLandmarkerEngine recorder = releasingHost.recorder;
                Unit unit = null;
                // The fields are cleared before close is called, so even a failing close leaves
                // the host with no engine and reset ids and timestamps.
                releasingHost.recorder = null;
                releasingHost.lastViewportId = -1L;
                releasingHost.lastModelId = -1L;
                releasingHost.lastFrameTime = 0L;
                try {
                    if (recorder != null) {
                        recorder.close();
                        unit = Unit.INSTANCE;
                    }
                } catch (Throwable err) {
                    // A close failure is caught and passed to createFailure; it is not rethrown,
                    // so the reset above stands.
                    BuilderUtil.createFailure(err);
                }
                break;
            default:
                LivePoseView host = this.owner;
                // Cleared first so this run can schedule the next retry itself.
                host.startScheduled = false;
                if (!host.disposed && !host.paused) {
                    // Lifecycle states are ordered, so compareTo at or above RESUMED means the
                    // activity is resumed; in any earlier state the run ends without scheduling a
                    // retry.
                    if (host.activity.q.c.compareTo(Lifecycle.State.RESUMED) >= 0) {
                        int displayRotation = host.getDisplayRotation();
                        boolean attachedToWindow = host.previewView.isAttachedToWindow();
                        int width = host.previewView.getWidth();
                        int height = host.previewView.getHeight();
                        // Rotation must be one of the four display rotation values 0 to 3; an
                        // unattached or zero-sized preview also counts as not ready.
                        if (!attachedToWindow || width <= 0 || height <= 0 || displayRotation < 0 || displayRotation >= 4) {
                            host.updateStage(host.generation, "viewport");
                            // The delayed post happens only while the view is live and no post is
                            // pending, so repeated checks do not stack several start runs.
                            if (!host.disposed && !host.paused && !host.startScheduled) {
                                host.startScheduled = true;
                                host.mainHandler.postDelayed(host.startRunnable, 64L);
                            }
                        } else {
                            // When notReady is false, a preview size or display rotation that
                            // differs from the stored imageWidth, imageHeight or lastRotation
                            // forces restartCamera.
                            if (!host.notReady && (host.imageWidth != host.previewView.getWidth() || host.imageHeight != host.previewView.getHeight() || host.lastRotation != displayRotation)) {
                                host.restartCamera();
                            } else if (!host.disposed && !host.paused && !host.restartPending && host.notReady && host.activity.q.c.compareTo(Lifecycle.State.RESUMED) >= 0) {
                                // released is set once a start has reached the permission request,
                                // so a later check only reports the permission stage instead of
                                // requesting again.
                                if (host.released) {
                                    host.updateStage(host.generation, "permission");
                                } else {
                                    // Only the lite and full model values with back or front
                                    // facing continue; any other value ends the run with no stage
                                    // update and no retry.
                                    boolean isBackend = host.model.equals("lite") || host.model.equals("full");
                                    if (isBackend) {
                                        String[] facingValues = new String[]{"back", "front"};
                                        if (Lists.listOf(facingValues).contains(host.facing)) {
                                            boolean startViewAttached = host.previewView.isAttachedToWindow();
                                            int startViewWidth = host.previewView.getWidth();
                                            int startViewHeight = host.previewView.getHeight();
                                            int startDisplayRotation = host.getDisplayRotation();
                                            // The readiness test is repeated just before starting;
                                            // if it fails, scheduleStart defers the attempt.
                                            if (startViewAttached && startViewWidth > 0 && startViewHeight > 0 && startDisplayRotation >= 0 && startDisplayRotation < 4) {
                                                // Bumping generation makes tasks and callbacks
                                                // created with the previous value stale, since they
                                                // compare their stored generation with
                                                // host.generation.
                                                host.generation += 1L;
                                                long startGeneration = host.generation;
                                                host.restartPending = true;
                                                host.released = true;
                                                // checkSelfPermission returns 0 for a granted
                                                // permission, so the stage reads camera when CAMERA
                                                // is already granted and permission otherwise.
                                                host.updateStage(startGeneration, ThreadChecker.checkSelfPermission(host.hostActivity, "android.permission.CAMERA") == 0 ? "camera" : "permission");
                                                try {
                                                    host.hostActivity.requestCameraPermission(new CameraPermissionHandler(host, startGeneration));
                                                } catch (Throwable err) {
                                                    // On a synchronous failure released is reset so a
                                                    // later check can try again; a null exception
                                                    // message is replaced by a fixed message before
                                                    // reporting with camera_not_available.
                                                    long failedGeneration = startGeneration;
                                                    host.released = false;
                                                    String startErrorMessage = err.getMessage();
                                                    if (startErrorMessage == null) {
                                                        startErrorMessage = "\u65e0\u6cd5\u8bf7\u6c42\u76f8\u673a\u6743\u9650\uff0c\u8bf7\u91cd\u8bd5";
                                                    }
                                                    LivePoseView.reportStartupError(host, failedGeneration, "camera_not_available", startErrorMessage, err, "permission", 32);
                                                }
                                            } else {
                                                LivePoseView.scheduleStart(host);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
