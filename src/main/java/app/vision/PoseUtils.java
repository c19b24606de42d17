/*
 * Static helpers for a pose-analysis path: keypoint checks and joint angles, bitmap downsizing and
 * JPEG previews, ARGB to YUV 4:2:0 packing, video decoder setup and rotation lookup, window
 * insets, and error-detail maps with local paths hidden. addAngle calls allPointsValid,
 * isValidPoint, toPoint and computeAngle in turn; packedArgbToYuv lays out planes for
 * argbToYuv420, which checks each through checkYuvPlane; buildErrorDetails passes every message
 * through redactLocalPaths. No mutable state is shared, and temporary scaled bitmaps are recycled
 * here.
 */
package app.vision;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.Surface;
import android.view.Window;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import base.MathUtils;
import logging.Requirements;
import collections.Lists;
import collections.MapUtils;
import helpers.BuilderUtil;
import common.ListenerWrapper;
import core.ColorBinding;
import display.Log2;
import insets.InsetsSupport;
import insets.ViewInsetsHelper;
import math.ThreadChecker;
import text.NumberParser;
import text.StringSearch;

public abstract class PoseUtils {
    /**
     * Pairs of keypoint indexes from 0 to 32, so a keypoint list indexed with them needs at least
     * 33 entries.
     */
    public static final int[][] BONE_PAIRS = {
            {0, 1}, {1, 2}, {2, 3}, {3, 7}, {0, 4}, {4, 5}, {5, 6}, {6, 8}, {11, 12}, {11, 13},
            {13, 15}, {12, 14}, {14, 16}, {15, 17}, {15, 19}, {15, 21}, {17, 19}, {16, 18},
            {16, 20}, {16, 22}, {18, 20}, {11, 23}, {12, 24}, {23, 24}, {23, 25}, {25, 27},
            {24, 26}, {26, 28}, {27, 29}, {27, 31}, {29, 31}, {28, 30}, {28, 32}, {30, 32},
            {9, 10}, {0, 9}, {0, 10}
    };

    public static byte[] encodePreviewJpeg(Bitmap source) {
        try {
            // The longer side is capped at 512 and never enlarged: 2048x1536 gives scale 0.25 and
            // 512x384, while 400x300 stays as is.
            final double scale = Math.min(1.0, 512.0 / Math.max(source.getWidth(), source.getHeight()));
            final int outWidth = Math.max(1, ThreadChecker.roundToInt(source.getWidth() * scale));
            final int outHeight = Math.max(1, ThreadChecker.roundToInt(source.getHeight() * scale));
            final Bitmap output = outWidth == source.getWidth() && outHeight == source.getHeight()
                    ? source
                    : Bitmap.createScaledBitmap(source, outWidth, outHeight, true);
            try {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                output.compress(Bitmap.CompressFormat.JPEG, 55, bytes);
                return bytes.toByteArray();
            } finally {
                // Only the scaled copy made here is recycled; the caller's bitmap stays alive.
                if (output != source) recycleBitmap(output);
            }
        } catch (Throwable exception) {
            Log.w("ArcheryPose", "Preview encode failed", exception);
            return null;
        }
    }

    /**
     * Every listed index must pass at the fixed 0.65 confidence; checking stops at the first
     * failure, and an index outside the list throws from keypoints.get.
     */
    public static boolean allPointsValid(List<List<Double>> keypoints, int... indexes) {
        for (int index : indexes) {
            if (!isValidPoint(0.65, keypoints.get(index))) return false;
        }
        return true;
    }

    /**
     * A point needs at least five entries, each non-null and finite; entries 0 and 1 must lie in
     * [0, 1], entries 3 and 4 in [threshold, 1], and entry 2 only needs to be finite.
     */
    public static boolean isValidPoint(double confidenceThreshold, List<Double> point) {
        if (point == null || point.size() < 5) return false;
        for (Double value : point) {
            if (value == null || !Double.isFinite(value)) return false;
        }
        return point.get(0) >= 0.0 && point.get(0) <= 1.0
                && point.get(1) >= 0.0 && point.get(1) <= 1.0
                && point.get(3) >= confidenceThreshold && point.get(3) <= 1.0
                && point.get(4) >= confidenceThreshold && point.get(4) <= 1.0;
    }

    /**
     * Offsets are scaled by pixel width and height so a non-square frame does not skew the angle.
     * With width and height 100, center (0.5, 0.5), first (1.0, 0.5) and last (0.5, 0.0), the arms
     * are (50, 0) and (0, -50), the dot product is 0, and the result is 90 degrees.
     */
    public static double computeAngle(double[] first, double[] center, double[] last, int width, int height) {
        final double firstX = (first[0] - center[0]) * width;
        final double firstY = (first[1] - center[1]) * height;
        final double secondX = (last[0] - center[0]) * width;
        final double secondY = (last[1] - center[1]) * height;
        double norm = Math.hypot(firstX, firstY) * Math.hypot(secondX, secondY);
        // A near-zero arm has no direction, so NaN means no angle exists.
        if (norm < 1e-6) return Double.NaN;
        double cos = (firstX * secondX + firstY * secondY) / norm;
        // Rounding can push the cosine just past ±1, where acos would give NaN.
        cos = Math.max(-1.0, Math.min(1.0, cos));
        return Math.acos(cos) * 180.0 / Math.PI;
    }

    /**
     * Accepts null and already-recycled bitmaps, and logs rather than throws if recycling fails.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        try {
            bitmap.recycle();
        } catch (Throwable exception) {
            Log.e("ArcheryPose", "Bitmap cleanup failed", exception);
        }
    }

    /**
     * Turns off light status and navigation bar styling, with any failure there passed to
     * BuilderUtil.createFailure and swallowed, then installs an InsetsPaddingApplier on the root
     * view.
     */
    public static void applyWindowInsets(Window window, FrameLayout rootView) {
        Log2.setDecorFitsSystemWindows(window, false);
        try {
            window.getDecorView();
            ListenerWrapper insetsController = new ListenerWrapper(window);
            MathUtils controllerImpl = (MathUtils) insetsController.impl;
            controllerImpl.setLightStatusBars(false);
            controllerImpl.setLightNavigationBars(false);
        } catch (Throwable exception) {
            BuilderUtil.createFailure(exception);
        }
        // Padding is read before the listener is installed, so the applier receives the padding
        // the view had on entry.
        int initialLeft = rootView.getPaddingLeft();
        int initialTop = rootView.getPaddingTop();
        int initialRight = rootView.getPaddingRight();
        int initialBottom = rootView.getPaddingBottom();
        InsetsPaddingApplier paddingApplier = new InsetsPaddingApplier(
                initialLeft, initialTop, initialRight, initialBottom
        );
        int insetsSupportInit = InsetsSupport.initToken;
        ViewInsetsHelper.setOnApplyWindowInsetsListener(rootView, paddingApplier);
        // An attached view requests insets now; otherwise the request is left to an attach-state
        // listener.
        if (rootView.isAttachedToWindow()) rootView.requestApplyInsets();
        else rootView.addOnAttachStateChangeListener(new AttachInsetsRequester());
    }

    /**
     * Appends one RingLayout only when all three keypoints pass the 0.65 check and the angle is
     * finite; otherwise output is left unchanged.
     */
    public static void addAngle(
            ArrayList<RingLayout> output,
            List<List<Double>> keypoints,
            int width,
            int height,
            String label,
            int firstIndex,
            int centerIndex,
            int lastIndex,
            int color
    ) {
        if (allPointsValid(keypoints, firstIndex, centerIndex, lastIndex)) {
            double[] first = toPoint(firstIndex, keypoints);
            double[] center = toPoint(centerIndex, keypoints);
            double[] last = toPoint(lastIndex, keypoints);
            double angle = computeAngle(first, center, last, width, height);
            if (Double.isFinite(angle)) {
                output.add(new RingLayout(label, angle, center, first, last, color));
            }
        }
    }

    public static double[] toPoint(int index, List<List<Double>> keypoints) {
        return new double[]{keypoints.get(index).get(0), keypoints.get(index).get(1)};
    }

    /**
     * Caps the longer side at 960 without enlarging and keeps each side at least 1; 1920x1080
     * gives scale 0.5 and 960x540, and non-positive sizes give null.
     */
    public static ColorBinding scaleToFit(int width, int height) {
        if (width <= 0 || height <= 0) return null;
        final double scale = Math.min(1.0, 960.0 / Math.max(width, height));
        return new ColorBinding(
                Math.max(1, ThreadChecker.roundToInt(width * scale)),
                Math.max(1, ThreadChecker.roundToInt(height * scale))
        );
    }

    /**
     * A row needs only room for its last sample, and the last row need not be padded out to
     * rowStride. For width 4, height 2, rowStride 8 and pixelStride 2, a stride of at least 7 is
     * required and 8 + 6 + 1 = 15 bytes must remain. Long arithmetic keeps large strides from
     * overflowing int.
     */
    public static void checkYuvPlane(
            ByteBuffer buffer, int width, int height, int rowStride, int pixelStride
    ) {
        if (width <= 0 || height <= 0 || pixelStride < 1 || (long) rowStride < (long) (width - 1) * pixelStride + 1) {
            Requirements.fail("Invalid YUV plane strides");
            return;
        }
        long requiredRemaining = (long) (height - 1) * rowStride
                + (long) (width - 1) * pixelStride
                + 1L;
        if (requiredRemaining > buffer.remaining()) {
            Requirements.fail("YUV plane buffer too short");
        }
    }

    /**
     * Lays out one contiguous 4:2:0 frame from the output's current position: the luma plane, then
     * chroma totalling half as many bytes. For 4x2, 12 bytes are needed; semi-planar puts U at
     * base+8 and V at base+9, while planar puts them at base+8 and base+10.
     */
    public static void packedArgbToYuv(
            int[] argb, int width, int height, ByteBuffer output, boolean semiPlanar
    ) {
        // multiplyExact throws ArithmeticException rather than letting an oversized frame wrap to
        // a small count.
        final int pixels = Math.multiplyExact(width, height);
        if (output.remaining() < pixels / 2 + pixels) {
            Requirements.fail("Short packed YUV buffer");
            return;
        }
        final int base = output.position();
        // Duplicates have their own positions, so the output's position does not move.
        final ByteBuffer y = output.duplicate();
        y.position(base);
        final ByteBuffer u = output.duplicate();
        u.position(base + pixels);
        final ByteBuffer v = output.duplicate();
        // With semiPlanar, chroma is one interleaved plane after luma (NV12), with U at even
        // offsets and V one byte later. Otherwise U and V are separate quarter-size planes placed
        // back to back.
        v.position(base + pixels + (semiPlanar ? 1 : pixels / 4));
        // Semi-planar chroma rows are width bytes long because each holds width/2 interleaved U/V
        // pairs, hence pixel stride 2.
        argbToYuv420(argb, width, height, y, width, 1, u,
                semiPlanar ? width : width / 2, semiPlanar ? 2 : 1,
                v, semiPlanar ? width : width / 2, semiPlanar ? 2 : 1);
    }

    /**
     * Width and height must be even and argb must hold width*height pixels; each plane is checked
     * against its own strides before any write, and absolute puts from each start position leave
     * all buffer positions unchanged.
     */
    public static void argbToYuv420(
            int[] argb, int width, int height, ByteBuffer yBuffer, int yRowStride, int yPixelStride,
            ByteBuffer uBuffer, int uRowStride, int uPixelStride,
            ByteBuffer vBuffer, int vRowStride, int vPixelStride
    ) {
        if ((width & 1) != 0 || (height & 1) != 0 || (long) argb.length < (long) width * height) {
            Requirements.fail("YUV420 requires complete even-sized pixels");
            return;
        }
        checkYuvPlane(yBuffer, width, height, yRowStride, yPixelStride);
        checkYuvPlane(uBuffer, width / 2, height / 2, uRowStride, uPixelStride);
        checkYuvPlane(vBuffer, width / 2, height / 2, vRowStride, vPixelStride);
        final int yStart = yBuffer.position();
        final int uStart = uBuffer.position();
        final int vStart = vBuffer.position();
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                final int color = argb[row * width + column];
                final int red = color >>> 16 & 0xFF;
                final int green = color >>> 8 & 0xFF;
                final int blue = color & 0xFF;
                // Integer BT.601 limited-range formulas with alpha ignored; white gives ((220 *
                // 255 + 128) >> 8) + 16 = 235 for luma, and 128 for both chroma values, since
                // their coefficients sum to zero.
                final int luma = ((66 * red + 129 * green + 25 * blue + 128) >> 8) + 16;
                yBuffer.put(yStart + row * yRowStride + column * yPixelStride,
                        (byte) Math.max(0, Math.min(255, luma)));
            }
        }
        for (int row = 0; row < height; row += 2) {
            for (int column = 0; column < width; column += 2) {
                int red = 0;
                int green = 0;
                int blue = 0;
                for (int subRow = 0; subRow < 2; subRow++) {
                    for (int subColumn = 0; subColumn < 2; subColumn++) {
                        final int color = argb[(row + subRow) * width + column + subColumn];
                        red += color >>> 16 & 0xFF;
                        green += color >>> 8 & 0xFF;
                        blue += color & 0xFF;
                    }
                }
                // Each 2x2 block is averaged with rounding, adding 2 before dividing by 4, and
                // yields one U and one V sample.
                red = (red + 2) / 4;
                green = (green + 2) / 4;
                blue = (blue + 2) / 4;
                final int u = ((-38 * red - 74 * green + 112 * blue + 128) >> 8) + 128;
                final int v = ((112 * red - 94 * green - 18 * blue + 128) >> 8) + 128;
                uBuffer.put(uStart + (row / 2) * uRowStride + (column / 2) * uPixelStride,
                        (byte) Math.max(0, Math.min(255, u)));
                vBuffer.put(vStart + (row / 2) * vRowStride + (column / 2) * vPixelStride,
                        (byte) Math.max(0, Math.min(255, v)));
            }
        }
    }

    /**
     * Takes rotation from the format first, where a missing key throws and counts as 0. Because 0
     * cannot be told from missing, both fall back to the file's metadata, and an unreadable file
     * or non-numeric value yields 0; the retriever is released on every path.
     */
    public static int readRotation(String videoPath, MediaFormat format) {
        int formatRotation;
        try {
            formatRotation = format.getInteger("rotation-degrees");
        } catch (Throwable exception) {
            formatRotation = 0;
        }
        if (formatRotation != 0) return formatRotation;
        int rotation = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (value != null) {
                Integer parsed = NumberParser.toIntOrNull(value);
                if (parsed != null) rotation = parsed;
            }
        } catch (Throwable exception) {
            // Unreadable metadata leaves the rotation at 0.
        } finally {
            try {
                retriever.release();
            } catch (Throwable exception) {
                BuilderUtil.createFailure(exception);
            }
        }
        return rotation;
    }

    /**
     * Tries the platform's default decoder for the MIME type first, then one named decoder for
     * types containing "hevc" or "avc". A candidate that fails configure is released before the
     * next one is tried. The result is configured but not started, and the caller owns its
     * release.
     */
    public static MediaCodec createDecoder(String mimeType, MediaFormat format, Surface surface) {
        List<String> codecs = new ArrayList<>();
        codecs.add(null);
        if (StringSearch.contains(mimeType, "hevc")) {
            codecs.add("c2.android.hevc.decoder");
        } else if (StringSearch.contains(mimeType, "avc")) {
            codecs.add("c2.android.avc.decoder");
        }
        Throwable lastException = null;
        for (String codecName : codecs) {
            MediaCodec decoder;
            try {
                decoder = codecName == null
                        ? MediaCodec.createDecoderByType(mimeType)
                        : MediaCodec.createByCodecName(codecName);
            } catch (Throwable exception) {
                lastException = exception;
                continue;
            }
            try {
                decoder.configure(format, surface, null, 0);
                return decoder;
            } catch (Throwable exception) {
                try {
                    decoder.release();
                } catch (Throwable releaseException) {
                    BuilderUtil.createFailure(releaseException);
                }
                lastException = exception;
            }
        }
        // Writing throw before rethrow tells the compiler the method ends here, while a checked
        // exception from the last attempt leaves without a throws clause.
        throw rethrow(lastException == null ? new IllegalStateException("没有可用的视频解码器") : lastException);
    }

    /**
     * Shrinks via scaleToFit, then ensures ARGB_8888; the result may be the input itself when it
     * already fits and has that config, so callers must compare before recycling both. The
     * converted copy is immutable.
     */
    public static Bitmap toArgb8888(Bitmap bitmap) {
        final ColorBinding targetSize = scaleToFit(bitmap.getWidth(), bitmap.getHeight());
        final Object targetHeight = targetSize.second;
        final Number targetWidth = (Number) targetSize.first;
        final Bitmap working = targetWidth.intValue() == bitmap.getWidth()
                && ((Number) targetHeight).intValue() == bitmap.getHeight()
                ? bitmap
                : Bitmap.createScaledBitmap(bitmap,
                targetWidth.intValue(),
                ((Number) targetHeight).intValue(),
                true);
        if (working.getConfig() == Bitmap.Config.ARGB_8888) return working;
        final Bitmap converted;
        try {
            converted = working.copy(Bitmap.Config.ARGB_8888, false);
            if (converted == null) throw new IllegalStateException("无法转换姿态分析图像");
        } finally {
            // The scaled intermediate is freed even when copy fails or returns null; the caller's
            // bitmap is never recycled here.
            if (working != bitmap) recycleBitmap(working);
        }
        return converted;
    }

    /**
     * Each size threshold grows with minDimension but has a floor: at 1000 the six values are 12,
     * 120, 180, 8, 40 and 35, and at 100 they are 1.2, 12, 18, 1.2, 4 and 3.5. hasReference
     * selects 1.05 over 1.03 and is also passed on.
     */
    public static CaliperParams createDetectorConfig(double minDimension, boolean hasReference) {
        return new CaliperParams(
                Math.max(1.0, minDimension * 0.012),
                Math.max(minDimension * 0.12, 8.0),
                Math.max(minDimension * 0.18, 12.0),
                Math.max(1.2, minDimension * 0.008),
                Math.max(minDimension * 0.04, 4.0),
                Math.max(2.5, minDimension * 0.035),
                hasReference ? 1.05 : 1.03,
                Lists.listOf(new Double[]{0.8, 1.2, 1.8}),
                hasReference,
                false
        );
    }

    /**
     * Unknown stages map to fallback; stage must not be null, since a switch on a null String
     * throws NullPointerException.
     */
    public static final String errorCode(String stage, String fallback) {
        switch (stage) {
            case "model":
                return "pose_model_load_failed";
            case "image":
                return "pose_image_conversion_failed";
            case "inference":
                return "pose_inference_failed";
            case "video_decode":
                return "pose_video_decode_failed";
            case "engine_cleanup":
                return "pose_engine_cleanup_failed";
            default:
                return fallback;
        }
    }

    /**
     * Returns an insertion-ordered map with stage first, and a null throwable leaves only that
     * entry. Up to four causes follow, and an identity set stops a looping chain: for A caused by
     * B caused by A, only B is listed. The causes key appears only when at least one cause is
     * found.
     */
    public static final LinkedHashMap<String, Object> buildErrorDetails(
            String stage, Throwable throwable
    ) {
        LinkedHashMap<String, Object> details = MapUtils.linkedMapOf(
                new ColorBinding("stage", stage)
        );
        if (throwable != null) {
            details.put("exceptionType", StringSearch.take(throwable.getClass().getName(), 256));
            details.put("exceptionMessage", redactLocalPaths(throwable.getMessage()));
            Set<Throwable> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            visited.add(throwable);
            List<Object> causes = new ArrayList<>();
            Throwable current = throwable.getCause();
            while (current != null && causes.size() < 4 && visited.add(current)) {
                causes.add(MapUtils.mapOf(new ColorBinding[]{
                        new ColorBinding("type", StringSearch.take(current.getClass().getName(), 256)),
                        new ColorBinding("message", redactLocalPaths(current.getMessage()))
                }));
                current = current.getCause();
            }
            if (!causes.isEmpty()) details.put("causes", causes);
        }
        return details;
    }

    public static final String redactLocalPaths(String message) {
        if (message == null || StringSearch.isBlank(message)) return "无异常说明";
        String result = Pattern.compile("(?i)\\b(?:file|content)://[^\\r\\n\"'<>]*")
                .matcher(message)
                .replaceAll("[本地路径已隐藏]");
        result = Pattern.compile("(?i)\\b[a-z]:[\\\\/][^\\r\\n\"'<>]*")
                .matcher(result)
                .replaceAll("[本地路径已隐藏]");
        // The lookbehind skips a slash after a letter, digit, colon or slash, and the lookahead
        // skips "//", so web URLs and ratios like 3/4 are left alone.
        result = Pattern.compile("(?<![a-zA-Z0-9:/])/(?!/)[^\\r\\n\"'<>]*")
                .matcher(result)
                .replaceAll("[本地路径已隐藏]");
        return StringSearch.take(result, 1024);
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so any Throwable, checked or not, is
        // thrown as is, and the declared return is never reached.
        throw (T) thrown;
    }
}
