// CameraX's ImageCapture; its work is done by util.PhotoCapture (takePhoto = takePicture).
package androidx.camera.core;

import android.net.Uri;

import options.MutableOptions;

public class ImageCapture extends util.PhotoCapture {
    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        /**
         * The savedUri is dropped, unlike CameraX's getSavedUri.
         */
        public OutputFileResults(Uri savedUri) {
        }
    }

    public ImageCapture(MutableOptions options) {
        super(options);
    }
}
