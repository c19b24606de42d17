/*
 * Replaces YuvImage.compressToJpeg under Robolectric with an OpenCV encoder: the image's NV21
 * bytes are loaded into a single-channel Mat, converted to BGR, cropped to the requested rectangle
 * and JPEG-encoded at the requested quality into the stream.
 */
package start;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.IOException;
import java.io.OutputStream;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Stand-in for the device's YUV JPEG encoder, which Robolectric lacks: YuvImage.compressToJpeg encodes the NV21 image with OpenCV. */
@Implements(YuvImage.class)
public class YuvImageJpegShadow {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException {
        // NV21 holds a full-size Y plane followed by interleaved VU at quarter size, so the buffer
        // is height*3/2 rows of width bytes; for example, 640x480 gives a 720-row, 640-column Mat.
        Mat nv21 = new Mat(image.getHeight() * 3 / 2, image.getWidth(), CvType.CV_8UC1);
        nv21.put(0, 0, image.getYuvData());
        Mat bgr = new Mat();
        Imgproc.cvtColor(nv21, bgr, Imgproc.COLOR_YUV2BGR_NV21);
        MatOfByte jpeg = new MatOfByte();
        // submat ranges end exclusively, like Rect's right and bottom.
        boolean encoded = Imgcodecs.imencode(".jpg", bgr.submat(rectangle.top, rectangle.bottom, rectangle.left, rectangle.right), jpeg,
                new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, quality));
        stream.write(jpeg.toArray());
        return encoded;
    }
}
