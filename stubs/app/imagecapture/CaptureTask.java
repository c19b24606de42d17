// An R8-merged Runnable of CameraX's TakePictureRequest under the name the decompiled files use; only library code that no job reaches uses it.
package app.imagecapture;

import android.graphics.Bitmap;

import util.ImageProxy;

public class CaptureTask implements Runnable {
    public final CaptureController controller;
    public final Object value;
    public final int kind;

    public CaptureTask(CaptureController controller, ImageProxy image, int kind) {
        this.controller = controller;
        this.value = image;
        this.kind = kind;
    }

    public CaptureTask(CaptureController controller, Bitmap bitmap, int kind) {
        this.controller = controller;
        this.value = bitmap;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
