// CameraX's TakePictureRequest (app executor and callback) under the name the decompiled files use; only library code that no job reaches uses it.
package app.imagecapture;

import java.util.concurrent.Executor;

import util.CaptureCallback;

public class CaptureController {
    public Executor executor;
    public CaptureCallback callback;
}
