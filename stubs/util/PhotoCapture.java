// Stand-in for CameraX's ImageCapture (no camera device here): takePicture writes the camera's image as a JPEG (at the
// e0.k1_2.U quality) to the file it is given and calls the callback on the given executor.
package util;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import options.MutableOptions;

/**
 * Encodes the image with Bitmap.compress, so, unlike CameraX's ImageCapture, the saved JPEG
 * carries no EXIF data such as orientation.
 */
public class PhotoCapture extends y.b2 {
    public PhotoCapture(MutableOptions options) {
        super(options);
    }

    public void takePhoto(PhotoOutputTarget target, Executor executor, ImageCapture.OnImageSavedCallback callback) {
        cameraprovider.CameraHandle bound = this.camera;
        boolean submitted = bound != null && bound.submit(() -> {
            try {
                Bitmap image = cameraprovider.CameraHandle.sourceImage();
                if (image == null) {
                    throw new IllegalStateException("The camera gives no image");
                }
                writeJpeg(image, target.file);
                executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(target.file))));
            } catch (Exception e) {
                executor.execute(() -> callback.onError(new ImageCaptureException("Capture failed: " + e.getMessage(), e)));
            }
        });
        if (!submitted) {
            executor.execute(() -> callback.onError(new ImageCaptureException("Not bound to a started camera", null)));
        }
    }

    private void writeJpeg(Bitmap image, File file) throws Exception {
        int quality = (Integer) options.get(e0.k1_2.U, 95);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!image.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IllegalStateException("JPEG encoding failed");
            }
        }
    }
}
