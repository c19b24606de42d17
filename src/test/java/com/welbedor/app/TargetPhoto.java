package com.welbedor.app;

import app.engine.VisionEngine;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.util.List;

/** A photo of a target face for the tests: concentric coloured rings on a white sheet on a darker table. */
final class TargetPhoto {
    static final int WIDTH = 1280;
    static final int HEIGHT = 960;
    static final Point CENTER = new Point(640, 480);
    /** The sheet's corners, clockwise from the top left. */
    static final Point[] SHEET = {new Point(292, 140), new Point(984, 128), new Point(990, 822), new Point(290, 832)};

    private TargetPhoto() {
    }

    /** The photo in BGR: a slightly tilted sheet, a ten-zone face (white, black, blue, red, gold from the outside). */
    static Mat draw() {
        VisionEngine.initialize();
        Mat photo = new Mat(HEIGHT, WIDTH, CvType.CV_8UC3, new Scalar(58, 66, 74));
        Imgproc.fillPoly(photo, List.of(new MatOfPoint(SHEET)), new Scalar(240, 242, 244), Imgproc.LINE_AA);
        Scalar[] zones = {
                new Scalar(250, 250, 250), new Scalar(30, 30, 30), new Scalar(200, 140, 0),
                new Scalar(40, 30, 220), new Scalar(0, 215, 255)};
        double unit = 32;
        for (int ring = 10; ring >= 1; ring--) {
            int radius = (int) Math.round(ring * unit);
            Imgproc.circle(photo, CENTER, radius, zones[(10 - ring) / 2], -1, Imgproc.LINE_AA);
            Scalar line = ring == 4 || ring == 3 ? new Scalar(235, 235, 235) : new Scalar(20, 20, 20);
            Imgproc.circle(photo, CENTER, radius, line, 1, Imgproc.LINE_AA);
        }
        return photo;
    }

    static byte[] jpeg() {
        Mat photo = draw();
        MatOfByte bytes = new MatOfByte();
        Imgcodecs.imencode(".jpg", photo, bytes, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 92));
        return bytes.toArray();
    }

    /** The photo as a camera's YUV_420_888 frame with packed planes: Y, then U and V at half size. */
    static byte[][] yuvPlanes() {
        Mat i420 = new Mat();
        Imgproc.cvtColor(draw(), i420, Imgproc.COLOR_BGR2YUV_I420);
        byte[] all = new byte[(int) i420.total()];
        i420.get(0, 0, all);
        int luma = WIDTH * HEIGHT;
        int chroma = luma / 4;
        byte[] y = java.util.Arrays.copyOfRange(all, 0, luma);
        byte[] u = java.util.Arrays.copyOfRange(all, luma, luma + chroma);
        byte[] v = java.util.Arrays.copyOfRange(all, luma + chroma, luma + 2 * chroma);
        return new byte[][]{y, u, v};
    }
}
