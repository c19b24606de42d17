// OpenCV's shape functions under the class and member names the decompiled files use; hands on to org.opencv.imgproc.Imgproc.
package org.opencv.geometry;

import geometry.Ellipse;
import geometry.Rect2;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.imgproc.Imgproc;

public final class Geometry {
    private Geometry() {
    }

    public static Rect2 a(Mat points) {
        Rect rect = Imgproc.boundingRect(points);
        return new Rect2(rect.x, rect.y, rect.width, rect.height);
    }

    public static double b(Mat contour) {
        return Imgproc.contourArea(contour);
    }

    public static Ellipse c(MatOfPoint2f points) {
        return ellipse(Imgproc.fitEllipse(points));
    }

    public static Mat d(MatOfPoint2f src, MatOfPoint2f dst) {
        return Imgproc.getPerspectiveTransform(src, dst);
    }

    public static Ellipse e(MatOfPoint2f points) {
        return ellipse(Imgproc.minAreaRect(points));
    }

    public static void f(MatOfPoint2f points, Point center, float[] radius) {
        Imgproc.minEnclosingCircle(points, center, radius);
    }

    private static Ellipse ellipse(RotatedRect box) {
        return new Ellipse(box.center, box.size, box.angle);
    }
}
