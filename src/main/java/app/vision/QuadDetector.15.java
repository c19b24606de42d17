package app.vision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import base.ExecutorHolder;
import base.Pair;
import collections.Lists;
import collections.MapBuilder;
import events.EventCallback;
import exif.ExifReader;
import geometry.MatTypes;
import geometry.Rect2;
import geometry.Size2;
import logging.Logger2;
import opencv.CapturedFrame;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

// Scans still photos and realtime YUV camera frames for the target quad and builds their result maps.
public final class QuadDetector {
    public static volatile boolean ready;
    public static final LinkedHashMap cache;
    public org.tensorflow.lite.a_2 interpreter;
    public final int index;
    public final Object lock;
    public final ExecutorHolder executorHolder;
    public List results;

    /**
     * Returns the result map, or null after logging when the bytes are empty, too large, or can't
     * be decoded. callback is checked for cancellation between stages.
     */
    public final Map scanPhoto(byte[] imageBytes, boolean primaryRingOption, boolean secondaryRingOption, EventCallback callback) {
        long startTime = System.nanoTime();
        NativeTimings timings = new NativeTimings();
        callback.checkCancelled();
        CapturedFrame.prepare();
        long decodeStart = System.nanoTime();
        // Empty input and anything over 41943040 bytes (40 MiB) are rejected before any decoding.
        if (imageBytes.length != 0 && (long) imageBytes.length <= 41943040L) {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            // This pass reads only the header. If the header can't be read, the sizes are not
            // positive and the image is rejected below.
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, boundsOptions);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            int outWidth = boundsOptions.outWidth;
            int outHeight = boundsOptions.outHeight;
            if (outWidth > 0 && outHeight > 0) {
                int sampleSize = 1;

                // Double the sample size until the decoded bitmap fits the size limits.
                while (true) {
                    // The sizes are rounded up, so the limits hold even when the decoder rounds
                    // up. For example, 6000x4000 fails at sample size 1 (6000 > 3000) and passes
                    // at 2 (3000x2000 = 6,000,000 pixels).
                    long divisor = (long) sampleSize;
                    long sampledWidth = ((long) outWidth + divisor - 1L) / divisor;
                    long sampledHeight = ((long) outHeight + divisor - 1L) / divisor;
                    if (sampledWidth <= 3000L && sampledHeight <= 3000L && sampledWidth * sampledHeight <= 8000000L) {
                        decodeOptions.inSampleSize = sampleSize;
                        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, decodeOptions);
                        if (bitmap != null) {
                            Mat rgba = new Mat();
                            Mat bgr = new Mat();
                            int sourceWidth;
                            int sourceHeight;

                            try {
                                Utils.a(bitmap, rgba);
                                Imgproc.g(rgba, bgr, 3);
                                // These are the header sizes from the bounds pass, before sampling
                                // and orientation, so the reported source size stays at full
                                // resolution.
                                sourceWidth = boundsOptions.outWidth;
                                sourceHeight = boundsOptions.outHeight;
                            } catch (Throwable e) {
                                bgr.q();
                                throw e;
                            } finally {
                                rgba.q();
                                bitmap.recycle();
                            }

                            timings.decodeMs = elapsedMs(decodeStart);
                            long orientationStart = System.nanoTime();
                            Mat oriented;
                            try {
                                callback.checkCancelled();
                                oriented = applyExifOrientation(bgr, imageBytes);
                            } catch (Throwable e) {
                                bgr.q();
                                throw e;
                            }
                            // applyExifOrientation may return bgr itself. In that case bgr must
                            // not go to q here, because it is still in use as oriented.
                            if (oriented != bgr) {
                                bgr.q();
                            }

                            // EXIF orientations 5 to 8 swap the reported width and height.
                            List rotatedOrientations = Lists.of(new Integer[]{5, 6, 7, 8});
                            int orientation = 1;
                            try {
                                ExifReader exifReader = new ExifReader(new ByteArrayInputStream(imageBytes));
                                orientation = exifReader.getAttributeInt("Orientation", 1);
                            } catch (Exception ignored) {
                            }

                            boolean swapsAxes = rotatedOrientations.contains(orientation);
                            // For example, a 4000x3000 photo with orientation 6 is reported as
                            // 3000x4000. A missing or unreadable tag leaves orientation 1 and no
                            // swap.
                            int reportedWidth = swapsAxes ? sourceHeight : sourceWidth;
                            int reportedHeight = swapsAxes ? sourceWidth : sourceHeight;
                            Mat cropped;
                            try {
                                cropped = centerSquareCrop(oriented);
                            } catch (Throwable e) {
                                oriented.q();
                                throw e;
                            }
                            // centerSquareCrop may return its input unchanged, so oriented goes to
                            // q only when it is a separate Mat.
                            if (cropped != oriented) {
                                oriented.q();
                            }

                            timings.orientationCropMs = elapsedMs(orientationStart);

                            try {
                                callback.checkCancelled();
                                PaperRegionFrame frame = detectQuad(this, cropped, false, selectRingMode(primaryRingOption, secondaryRingOption), timings, false, null, callback, 192);
                                float[] quad = frame.quad;
                                callback.checkCancelled();
                                long encodeStart = System.nanoTime();
                                byte[] encodedImage = encodeResized(this, cropped);
                                byte[] rectifiedImage = null;
                                if (quad != null) {
                                    callback.checkCancelled();
                                    ArrayList corners = toCornerList(quad);
                                    if (corners != null) {
                                        // The warp runs only when the quad converts to a corner
                                        // list. Otherwise rectifiedImageBytes stays null.
                                        Mat warped = warpPolygonToSquare(640, corners, cropped, null);

                                        try {
                                            rectifiedImage = encodeJpeg(warped);
                                        } finally {
                                            warped.q();
                                        }
                                    }
                                }

                                timings.normalizeMs = elapsedMs(encodeStart);
                                timings.nativeTotalMs = elapsedMs(startTime);
                                callback.checkCancelled();
                                // An empty array replaces a null quad so the map always holds an
                                // array. hasQuad tells callers whether a quad exists.
                                float[] quadValues = quad == null ? new float[0] : quad;
                                // The array length must match the highest index filled below.
                                Pair[] entries = new Pair[24];
                                entries[0] = new Pair("imageBytes", encodedImage);
                                entries[1] = new Pair("originalImageBytes", imageBytes);
                                entries[2] = new Pair("rectifiedImageBytes", rectifiedImage);
                                entries[3] = new Pair("width", cropped.d());
                                entries[4] = new Pair("height", cropped.r());
                                entries[5] = new Pair("sourceWidth", reportedWidth);
                                entries[6] = new Pair("sourceHeight", reportedHeight);
                                entries[7] = new Pair("status", frame.status);
                                entries[8] = new Pair("ringCount", frame.ringCount);
                                entries[9] = new Pair("hasQuad", frame.hasQuad);
                                entries[10] = new Pair("quad", quadValues);
                                entries[11] = new Pair("outerEllipse", frame.outerEllipse);
                                entries[12] = new Pair("bestAngleDeg", frame.bestAngleDeg);
                                entries[13] = new Pair("bestScore", frame.bestScore);
                                entries[14] = new Pair("impactSourcePoints", frame.impactPoints);
                                entries[15] = new Pair("impactWarpedRects", frame.impactWarpedRects);
                                entries[16] = new Pair("impactConfidences", frame.impactConfidences);
                                entries[17] = new Pair("impactInferenceMs", frame.impactInferenceMs);
                                entries[18] = new Pair("impactTotalMs", frame.impactTotalMs);
                                entries[19] = new Pair("impactError", frame.impactError);
                                entries[20] = new Pair("quadRejectionReason", frame.quadRejectionReason);
                                entries[21] = new Pair("minimumQuadInteriorAngleDeg", frame.minimumQuadInteriorAngleDeg);
                                entries[22] = new Pair("timings", timings.toMap());
                                entries[23] = new Pair("method", "android-opencv-" + selectRingMode(primaryRingOption, secondaryRingOption).key + "-test4-formal");
                                return MapBuilder.of(entries);
                            } finally {
                                // cropped goes to q on every exit from this block, including
                                // cancellation and exceptions.
                                cropped.q();
                            }
                        }

                        // When the decoder returns null, the method gives up instead of trying a
                        // larger sample size.
                        Logger2.report("Cannot decode image");
                        return null;
                    }

                    // Doubling always reaches the limits, because the sampled sizes shrink on
                    // every pass.
                    sampleSize *= 2;
                }
            }

            Logger2.report("Image dimensions are invalid");
        } else {
            Logger2.report("Photo is empty or too large; choose a smaller image");
        }

        return null;
    }

    /**
     * Invalid sizes, strides or rotation throw IllegalArgumentException instead of returning null.
     */
    public final Map scanRealtimeFrame(int width, int height, int rotationDegrees, byte[] yPlane, int yRowStride, int yPixelStride,
            byte[] uPlane, int uRowStride, int uPixelStride, byte[] vPlane, int vRowStride, int vPixelStride,
            boolean primaryRingOption, boolean secondaryRingOption) {
        // The buffers are reused across calls, so frames on one detector are processed one at a
        // time.
        synchronized (this) {
            CapturedFrame.prepare();
            // Odd sizes are rejected because chroma is taken at half resolution in both axes and
            // the buffer size assumes exact halves.
            if (width <= 0 || height <= 0 || width % 2 != 0 || height % 2 != 0) {
                throw new IllegalArgumentException("Full-ring realtime YUV dimensions must be positive and even");
            }
            if (yRowStride <= 0 || yPixelStride <= 0) {
                throw new IllegalArgumentException("Invalid Y plane strides");
            }
            if (uRowStride <= 0 || uPixelStride <= 0) {
                throw new IllegalArgumentException("Invalid U plane strides");
            }
            if (vRowStride <= 0 || vPixelStride <= 0) {
                throw new IllegalArgumentException("Invalid V plane strides");
            }
            // Folds any multiple of 360 into 0..359, so -90 becomes 270 and 450 becomes 90. Only
            // right angles survive the check below.
            int normalizedRotation = (rotationDegrees % 360 + 360) % 360;
            if (normalizedRotation != 0 && normalizedRotation != 90 && normalizedRotation != 180 && normalizedRotation != 270) {
                throw new IllegalArgumentException("Unsupported camera frame rotation: " + rotationDegrees);
            }

            FrameBuffers buffers = (FrameBuffers) this.executorHolder.get();
            int lumaSize = width * height;
            int chromaWidth = width / 2;
            int chromaHeight = height / 2;
            // NV21 needs width*height luma bytes plus half as many chroma bytes. For example,
            // 1920x1080 gives 2,073,600 + 1,036,800 = 3,110,400 bytes. The buffer is reallocated
            // only when that size changes.
            int bufferSize = chromaWidth * chromaHeight * 2 + lumaSize;
            if (buffers.nv21.length != bufferSize) {
                buffers.nv21 = new byte[bufferSize];
            }
            checkPlaneLength(yPlane, yRowStride, yPixelStride, width, height, "Y");
            checkPlaneLength(uPlane, uRowStride, uPixelStride, chromaWidth, chromaHeight, "U");
            checkPlaneLength(vPlane, vRowStride, vPixelStride, chromaWidth, chromaHeight, "V");

            // Pack the planes as NV21: the full Y plane, then interleaved V and U samples.
            int lumaIndex = 0;
            for (int row = 0; row < height; row++) {
                int rowOffset = row * yRowStride;
                for (int col = 0; col < width; col++) {
                    // Indexing by pixel stride and row stride skips row padding and interleaved
                    // neighbours. A U or V plane with pixel stride 2 yields every second byte.
                    buffers.nv21[lumaIndex] = yPlane[col * yPixelStride + rowOffset];
                    lumaIndex++;
                }
            }
            int chromaIndex = lumaSize;
            for (int row = 0; row < chromaHeight; row++) {
                int uRowOffset = row * uRowStride;
                int vRowOffset = row * vRowStride;
                for (int col = 0; col < chromaWidth; col++) {
                    byte[] nv21 = buffers.nv21;
                    // NV21 stores V before U in each chroma pair, so swapping these two lines
                    // swaps the colour channels.
                    nv21[chromaIndex] = vPlane[col * vPixelStride + vRowOffset];
                    nv21[chromaIndex + 1] = uPlane[col * uPixelStride + uRowOffset];
                    chromaIndex += 2;
                }
            }

            // The row count height + height/2 matches the NV21 layout: 1080 luma rows plus 540
            // chroma rows give 1620 single-byte rows.
            buffers.yuv.g(height / 2 + height, width, MatTypes.SINGLE_CHANNEL_BYTES);
            buffers.yuv.n(buffers.nv21);
            Imgproc.g(buffers.yuv, buffers.bgr, 93);
            if (buffers.bgr.h()) {
                throw new IllegalStateException("Cannot convert full-ring YUV frame to BGR");
            }

            Mat rotated;
            if (normalizedRotation == 90) {
                rotated = buffers.rotated;
                Core.r(buffers.bgr, rotated, 0);
            } else if (normalizedRotation == 180) {
                rotated = buffers.rotated;
                Core.r(buffers.bgr, rotated, 1);
            } else if (normalizedRotation == 270) {
                rotated = buffers.rotated;
                Core.r(buffers.bgr, rotated, 2);
            } else {
                // At rotation 0 the converted frame is used directly, with no extra copy.
                rotated = buffers.bgr;
            }

            // Crops the centred square on the shorter edge. For example, 1920x1080 rotated by 90
            // is 1080 wide and 1920 tall, giving side 1080, left 0 and top 420.
            int side = Math.min(rotated.d(), rotated.r());
            if (side <= 0) {
                throw new IllegalStateException("Full-ring camera frame is empty after rotation");
            }
            int left = (rotated.d() - side) / 2;
            int top = (rotated.r() - side) / 2;
            Mat centerSquare = rotated.u(new Rect2(left, top, side, side));
            try {
                // The detector always receives a 1080x1080 square. Frames that already match are
                // copied without scaling.
                if (side == 1080) {
                    centerSquare.f(buffers.square);
                } else {
                    Imgproc.y(centerSquare, buffers.square, new Size2(1080.0, 1080.0), 3);
                }
            } finally {
                centerSquare.q();
            }

            // The realtime path passes no timings and no callback, so it has no cancellation
            // points.
            PaperRegionFrame frame = detectQuad(this, buffers.square, true, selectRingMode(primaryRingOption, secondaryRingOption), null, false, null, null, 504);
            String ringKey = selectRingMode(primaryRingOption, secondaryRingOption).key;
            float[] quad = frame.quad;
            float[] quadValues = quad == null ? new float[0] : quad;
            Pair[] entries = new Pair[18];
            entries[0] = new Pair("width", frame.width);
            entries[1] = new Pair("height", frame.height);
            entries[2] = new Pair("status", frame.status);
            entries[3] = new Pair("ringCount", frame.ringCount);
            entries[4] = new Pair("hasQuad", frame.hasQuad);
            entries[5] = new Pair("quad", quadValues);
            entries[6] = new Pair("outerEllipse", frame.outerEllipse);
            entries[7] = new Pair("bestAngleDeg", frame.bestAngleDeg);
            entries[8] = new Pair("bestScore", frame.bestScore);
            entries[9] = new Pair("impactSourcePoints", frame.impactPoints);
            entries[10] = new Pair("impactWarpedRects", frame.impactWarpedRects);
            entries[11] = new Pair("impactConfidences", frame.impactConfidences);
            entries[12] = new Pair("impactInferenceMs", frame.impactInferenceMs);
            entries[13] = new Pair("impactTotalMs", frame.impactTotalMs);
            entries[14] = new Pair("impactError", frame.impactError);
            entries[15] = new Pair("quadRejectionReason", frame.quadRejectionReason);
            entries[16] = new Pair("minimumQuadInteriorAngleDeg", frame.minimumQuadInteriorAngleDeg);
            // The realtime suffix distinguishes these results from photo scans in the method
            // field.
            entries[17] = new Pair("method", "android-opencv-" + ringKey + "-test4-realtime-formal");
            return MapBuilder.of(entries);
        }
    }
}
