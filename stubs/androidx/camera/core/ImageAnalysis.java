// Stand-in for CameraX's ImageAnalysis (no camera device here): hands each camera frame, at the target resolution and in the
// output format asked for (YUV_420_888 or RGBA_8888), to the analyzer on its executor; the next frame waits until the analyzer
// closes the one it has (CameraX's default, keep only the latest).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import options.MutableOptions;
import util.CameraFrame;
import util.ImageAnalyzer;

public class ImageAnalysis extends y.b2 {
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;
    public static final int OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2;

    private Executor executor;
    private ImageAnalyzer analyzer;
    private boolean frameOpen;
    private Bitmap convertedSource;
    private int convertedWidth;
    private int convertedHeight;
    private int convertedFormat;
    private byte[][] planeBytes;
    private int[] rowStrides;
    private int[] pixelStrides;

    public ImageAnalysis(MutableOptions options) {
        super(options);
    }

    public synchronized void setAnalyzer(Executor executor, ImageAnalyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public synchronized void clearAnalyzer() {
        this.executor = null;
        this.analyzer = null;
    }

    @Override
    public void onFrame(Bitmap source, long timestampNs) {
        final ImageAnalyzer target;
        Executor targetExecutor;
        final CameraFrame frame;
        synchronized (this) {
            // A frame that arrives while the analyzer still holds one is dropped outright.
            // CameraX's keep-only-latest strategy instead holds the newest such frame and delivers
            // it once the open one is closed.
            if (analyzer == null || frameOpen) {
                return;
            }
            frameOpen = true;
            target = analyzer;
            targetExecutor = executor;
            frame = makeFrame(source, timestampNs);
        }
        try {
            targetExecutor.execute(() -> target.analyze(frame));
        } catch (RejectedExecutionException e) {
            frame.close();
        }
    }

    private synchronized void frameClosed() {
        frameOpen = false;
    }

    private CameraFrame makeFrame(Bitmap source, long timestampNs) {
        Size size = (Size) options.get(e0.m1_2.m, new Size(source.getWidth(), source.getHeight()));
        int format = (Integer) options.get(e0.j1_2.OPTION_OUTPUT_IMAGE_FORMAT, OUTPUT_IMAGE_FORMAT_YUV_420_888);
        if (source != convertedSource || size.getWidth() != convertedWidth || size.getHeight() != convertedHeight
                || format != convertedFormat) {
            convert(source, size.getWidth(), size.getHeight(), format);
        }
        Plane[] planes = new Plane[planeBytes.length];
        for (int i = 0; i < planes.length; i++) {
            planes[i] = new Plane(ByteBuffer.wrap(planeBytes[i]).asReadOnlyBuffer(), rowStrides[i], pixelStrides[i]);
        }
        int imageFormat = format == OUTPUT_IMAGE_FORMAT_RGBA_8888 ? PixelFormat.RGBA_8888 : ImageFormat.YUV_420_888;
        return new y.u1_2(new Image(imageFormat, planes), new CameraFrame.ImageInfo(timestampNs, 0), convertedWidth, convertedHeight);
    }

    private void convert(Bitmap source, int width, int height, int format) {
        Bitmap scaled = source.getWidth() == width && source.getHeight() == height
                ? source : Bitmap.createScaledBitmap(source, width, height, true);
        int[] argb = new int[width * height];
        scaled.getPixels(argb, 0, width, 0, 0, width, height);
        if (format == OUTPUT_IMAGE_FORMAT_RGBA_8888) {
            byte[] rgba = new byte[width * height * 4];
            for (int i = 0; i < argb.length; i++) {
                rgba[i * 4] = (byte) (argb[i] >> 16);
                rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
                rgba[i * 4 + 2] = (byte) argb[i];
                rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
            }
            planeBytes = new byte[][]{rgba};
            rowStrides = new int[]{width * 4};
            pixelStrides = new int[]{4};
        } else {
            // YUV_420_888 as full-range BT.601 (as camera JPEG/NV21 use), chroma planes at half resolution.
            int chromaWidth = (width + 1) / 2;
            int chromaHeight = (height + 1) / 2;
            byte[] yPlane = new byte[width * height];
            byte[] uPlane = new byte[chromaWidth * chromaHeight];
            byte[] vPlane = new byte[chromaWidth * chromaHeight];
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    int pixel = argb[row * width + column];
                    int r = (pixel >> 16) & 0xff;
                    int g = (pixel >> 8) & 0xff;
                    int b = pixel & 0xff;
                    yPlane[row * width + column] = clampToByte((299 * r + 587 * g + 114 * b) / 1000);
                    if (row % 2 == 0 && column % 2 == 0) {
                        int chroma = (row / 2) * chromaWidth + column / 2;
                        uPlane[chroma] = clampToByte(128 + (-169 * r - 331 * g + 500 * b) / 1000);
                        vPlane[chroma] = clampToByte(128 + (500 * r - 419 * g - 81 * b) / 1000);
                    }
                }
            }
            planeBytes = new byte[][]{yPlane, uPlane, vPlane};
            rowStrides = new int[]{width, chromaWidth, chromaWidth};
            // Chroma planes here are packed with pixel stride 1. On many devices, CameraX delivers
            // YUV_420_888 U and V planes interleaved with pixel stride 2.
            pixelStrides = new int[]{1, 1, 1};
        }
        convertedSource = source;
        convertedWidth = width;
        convertedHeight = height;
        convertedFormat = format;
    }

    private static byte clampToByte(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }

    private final class Image implements y.f1_2 {
        private final int format;
        private final Plane[] planes;
        private boolean closed;

        Image(int format, Plane[] planes) {
            this.format = format;
            this.planes = planes;
        }

        @Override
        public int getFormat() {
            return format;
        }

        @Override
        public y.e1_2[] getPlanes() {
            return planes;
        }

        @Override
        public synchronized void close() {
            if (!closed) {
                closed = true;
                frameClosed();
            }
        }
    }

    private static final class Plane implements y.e1_2 {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        Plane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }
    }
}
