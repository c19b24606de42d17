/*
 * Runs one of three teardown or startup steps on a TargetCameraView, chosen by mode. Mode 0
 * releases the primary frame source and each cached OpenCV Mat, then nulls the Mat fields; mode 1
 * releases only the secondary frame source. Any other mode requests the camera provider and
 * registers a MessageEvent listener on the returned task, run on the view's main executor. All
 * state is read and written directly on the shared view object.
 */
package app.vision;

import async.ListenableTask;
import org.opencv.core.Mat;

import provider.CameraProviderHolder;
import util.Closeables;
import util.MessageEvent;

public final class CleanupTask implements Runnable {

    /**
     * Picks the branch in run: 0 and 1 are cleanup steps, and every other value starts the camera
     * provider.
     */
    public final int mode;
    
    public final TargetCameraView target;

    public CleanupTask(TargetCameraView target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                TargetCameraView session = this.target;
                session.primaryFrameSource.release();
                Mat processedMat = session.croppedMat;
                if (processedMat != null) {
                    processedMat.release();
                }

                // Each Mat field is nulled after release, so a second run of this mode finds null
                // and skips it.
                session.croppedMat = null;
                Mat rotatedMat = session.rotatedMat;
                if (rotatedMat != null) {
                    rotatedMat.release();
                }

                session.rotatedMat = null;
                Mat bgrMat = session.bgrMat;
                if (bgrMat != null) {
                    bgrMat.release();
                }

                session.bgrMat = null;
                Mat yuvMat = session.yuvMat;
                if (yuvMat != null) {
                    yuvMat.release();
                }

                session.yuvMat = null;
                // The field gets an empty array rather than null, which drops the old buffer and
                // keeps the field non-null.
                session.nv21Buffer = new byte[0];
                break;
            }

            case 1: {
                TargetCameraView session = this.target;
                session.secondaryFrameSource.release();
                break;
            }

            default: {
                TargetCameraView cameraSession = this.target;

                if (cameraSession.disposed || cameraSession.disposed) {
                    return;
                }

                // A disposed view never reaches this point, so the provider_start stage is
                // recorded only for a live view.
                StabilityDiagnostics.recordStage(cameraSession.activity, "target_camera", "provider_start", cameraSession.logTag);
                ListenableTask cameraType;
                try{
                    CameraProviderHolder cameraBuff = CameraProviderHolder.INSTANCE;
                    cameraType = Closeables.getCameraProvider(cameraSession.activity);
                }catch (Exception variableThrowable){
                    String error = variableThrowable.getMessage();
                    error = error != null ? error : variableThrowable.getClass().getSimpleName();
                    error = "Camera provider failed: " + error;
                    cameraSession.reportError(error, "provider_start", variableThrowable);
                    return;
                }
                cameraType.addListener(new MessageEvent(11, cameraSession, cameraType), cameraSession.mainExecutor);

                break;
            }
        }
    }
}
