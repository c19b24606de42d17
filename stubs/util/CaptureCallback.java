// CameraX's take-picture callback under the name the decompiled files use; only library code that no job reaches uses it.
package util;

import androidx.camera.core.ImageCaptureException;

public interface CaptureCallback {
    void onFrame(opencv.CapturedFrame frame);

    void onError(ImageCaptureException exception);
}
