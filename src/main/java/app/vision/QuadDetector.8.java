package app.vision;

import app.capture.ObjectFactory;
import app.datastore.StoreCallback;
import callbacks.EventCallback;
import collections.CollectionUtils2;
import collections.ColorTable;
import collections.IterableUtils;
import collections.Lists;
import common.ExecutorHolder;
import common.KeyValue;
import geometry.CvType;
import geometry.Ellipse;
import geometry.MatBuffer;
import geometry.Point;
import geometry.Size2;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import opencv.CapturedFrame;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import util.Equality;

// One section of the quad detector. It holds the main detection entry point with its status text,
// plus small helpers for empty mask results, bilinear sampling, JPEG encoding and edge building.
// Members used here but declared in other sections:
//   cornerEdges, lineThroughPoints, validateQuad, fitQuad, warpPolygonToSquare, toFloatArray,
//   wrapGray, localizeLabel, releaseResult, elapsedMs, angleDifference, detect, computeCorners,
//   localizeMethodName, createState, averageBrightness, runPipeline, warpPoints, rethrow
public final class QuadDetector {
    private static final int JPEG_LONG_SIDE = 1600;
    private static final double QUAD_OUTER_EXPAND_RATIO = 1.06;
    public static final LinkedHashMap cache;
    public org.tensorflow.lite.a_2 interpreter;
    public DrawOptions drawOptions;
    public final int listener;
    public final Object lock;
    public final ExecutorHolder logger;
    public final ExecutorHolder bufferB;
    public List results;
    public Object lastResult;

    // Bits of "defaults" select the default value for arguments the caller left out.
    public static DetectionReport detectQuad(QuadDetector quadDetector, Mat mat, boolean live, RingType ringType,
            NativeTimings nativeTimings, boolean detectLandings, StoreCallback storeCallback,
            EventCallback eventCallback, int defaults) {
        try {
            String label = ringType.label;
            // Bit 8 of defaults picks 320, otherwise 480. No caller value exists for this size.
            int targetSize = (defaults & 8) != 0 ? 320 : 480;
            // Debug data is collected only when bit 16 is set and the frame is not live.
            boolean collectDebug = (defaults & 16) != 0 ? !live : false;
            NativeTimings timings = (defaults & 32) != 0 ? null : nativeTimings;
            boolean runLandmarks = (defaults & 64) != 0 ? true : detectLandings;
            StoreCallback previewCallback = (defaults & 128) != 0 ? null : storeCallback;
            // With bit 256 a new ObjectFactory(9) stands in. Otherwise eventCallback must be
            // non-null, because invoke runs before anything else.
            EventCallback checkpoint = (defaults & 256) != 0 ? new ObjectFactory(9) : eventCallback;
            ColorTable emptyList = ColorTable.INSTANCE;
            checkpoint.invoke();
            CapturedFrame.ensureLoaded();
            // The shared workspace is used only for live frames. Non-live frames get fresh
            // buffers, which is why the warped and preprocessed Mats are passed to q() only when
            // there is no workspace or the frame is not live.
            ColorSegmentationWorkspace workspace = (ColorSegmentationWorkspace) quadDetector.logger.get();
            if (!live) {
                workspace = null;
            }
            long nanoTime = System.nanoTime();
            // Brightness is measured only for non-live frames. Live frames report 0.0.
            double brightness = live ? 0.0 : averageBrightness(mat);
            PreprocessResult preprocessed = wrapGray(mat, workspace != null ? workspace.maskBuffer : null);
            if (timings != null) {
                timings.preprocessMs = elapsedMs(nanoTime);
            }
            Mat image = preprocessed.image;
            DetectionPreparation preparation = null;
            try {
                checkpoint.invoke();
                preparation = runPipeline(quadDetector, image, targetSize, ringType, null, workspace, collectDebug,
                        timings, 8);
                checkpoint.invoke();
                ColorMasks masks = preparation.masks;
                List maskResults = Lists.listOf(new ColorMaskResult[]{masks.first, masks.second, masks.third});
                int maskCount = 0;
                for (Object maskResult : maskResults) {
                    // Counts non-null masks, 0 to 3. The negative check throws if the int count
                    // overflows.
                    if (((ColorMaskResult) maskResult).mask != null && ++maskCount < 0) {
                        Lists.throwCountOverflow();
                        throw null;
                    }
                }
                EllipseFit ellipseFit = preparation.ellipseFit;
                // Without an ellipse the report carries only size, brightness, label and mask
                // count. The finally block still releases the preparation.
                if (ellipseFit == null) {
                    String message = label
                            + "\u65e0\u95ed\u8fd0\u7b97\uff1a\u672a\u751f\u6210\u6709\u6548\u692d\u5706";
                    return new DetectionReport(image.d(), image.r(), brightness, message, maskCount, false, null,
                            false, null, null, null, 2096768);
                }
                Ellipse ellipse = ellipseFit.ellipse;
                double scale = ellipseFit.scale;
                String name = ellipseFit.name;
                FitState state = createState(ellipseFit.tolerance);
                // This time covers fitQuad only.
                long fitStart = System.nanoTime();
                Mat gray = preparation.gray.mat;
                QuadFit quadFit = fitQuad(quadDetector, image, gray, ellipse, ellipseFit.tolerance, state, null,
                        collectDebug, 32);
                QuadDetails details = quadFit.details;
                if (timings != null) {
                    timings.quadFitMs = elapsedMs(fitStart);
                }
                checkpoint.invoke();
                List corners = quadFit.corners;
                String rejectReason = details.rejectReason;
                // The preview is built only when landmarks are skipped. It goes to the callback,
                // and is passed to q() here only when the callback throws, before the throwable is
                // rethrown.
                if (!runLandmarks && corners != null && previewCallback != null) {
                    Mat preview = warpPolygonToSquare(640, corners, image, null);
                    try {
                        previewCallback.accept(preview);
                    } catch (Throwable t) {
                        preview.q();
                        throw t;
                    }
                }
                long landmarkStart = System.nanoTime();
                LandingDetection landings;
                if (runLandmarks && corners != null) {
                    checkpoint.invoke();
                    Mat warped = warpPolygonToSquare(640, corners, image,
                            workspace != null ? workspace.warpBuffer : null);
                    try {
                        landings = quadDetector.detect(warped);
                    } finally {
                        // A buffer owned by the workspace is reused, so only a fresh one is released.
                        if (workspace == null) {
                            warped.q();
                        }
                    }
                } else {
                    landings = null;
                }
                checkpoint.invoke();
                float[] points;
                // Each landing is flattened as left, top, right, bottom. For example, 2 landings
                // give 8 floats, and index 5 is the top of landing 1. warpPoints then maps these
                // through the corners, so both corners and landings are needed.
                if (corners != null && landings != null) {
                    List items = landings.points;
                    int count = items.size() * 4;
                    float[] rawBoxes = new float[count];
                    for (int index = 0; index < count; index++) {
                        LandingPoint point = (LandingPoint) items.get(index / 4);
                        int side = index % 4;
                        double value;
                        if (side == 0) {
                            value = point.left;
                        } else if (side == 1) {
                            value = point.top;
                        } else if (side == 2) {
                            value = point.right;
                        } else {
                            value = point.bottom;
                        }
                        rawBoxes[index] = (float) value;
                    }
                    points = warpPoints(rawBoxes, corners);
                } else {
                    points = new float[0];
                }
                float[] scores;
                if (landings != null) {
                    List items = landings.points;
                    int size = items.size();
                    scores = new float[size];
                    for (int index = 0; index < size; index++) {
                        scores[index] = (float) ((LandingPoint) items.get(index)).score;
                    }
                } else {
                    scores = new float[0];
                }
                // Same layout as rawBoxes but left unmapped, so it exists whenever landings do,
                // even without corners.
                float[] landingBoxes;
                if (landings != null) {
                    List items = landings.points;
                    int count = items.size() * 4;
                    landingBoxes = new float[count];
                    for (int index = 0; index < count; index++) {
                        LandingPoint point = (LandingPoint) items.get(index / 4);
                        int side = index % 4;
                        double value;
                        if (side == 0) {
                            value = point.left;
                        } else if (side == 1) {
                            value = point.top;
                        } else if (side == 2) {
                            value = point.right;
                        } else {
                            value = point.bottom;
                        }
                        landingBoxes[index] = (float) value;
                    }
                } else {
                    landingBoxes = new float[0];
                }
                if (timings != null) {
                    // Reports 0 when landmarks were skipped or no corners were found, even though
                    // landmarkStart was taken.
                    timings.landmarkMs = corners != null && runLandmarks ? elapsedMs(landmarkStart) : 0L;
                }
                String prefix = label + "\u65e0\u95ed\u8fd0\u7b97 / "
                        + localizeMethodName(preparation.thresholds.method)
                        + " / \u4e09\u8272Mask\u4e32\u884c / \u56db\u8fb9\u72ec\u7acb\u5207\u7ebf / \u9ed1\u8272\u7ec6\u7ebf\u4fdd\u62a4 / \u56db\u8fb9\u5e76\u884c\u91c7\u6837";
                String message;
                if (live) {
                    // The live message uses the fixed 65.0 threshold, formatted with no decimals
                    // as "65".
                    if (Equality.areEqual(rejectReason, "minimum_interior_angle")) {
                        message = prefix + "\u5b9e\u65f6\uff1a\u56e0\u6700\u5c0f\u5185\u89d2\u4e0d\u5927\u4e8e"
                                + String.format(Locale.US, "%.0f", 65.0)
                                + "\u5ea6\u800c\u62d2\u7edd";
                    } else if (corners == null) {
                        message = prefix + "\u5b9e\u65f6\uff1a\u672a\u751f\u6210\u6709\u6548\u56db\u8fb9\u5f62";
                    } else if ((landings != null ? landings.error : null) != null) {
                        message = prefix + "\u5b9e\u65f6\uff1a\u843d\u70b9\u8bc6\u522b\u5931\u8d25";
                    } else {
                        message = prefix + "\u5b9e\u65f6\uff1a\u5df2\u751f\u6210\u6700\u7ec8\u56db\u8fb9\u5f62\u548c\u843d\u70b9";
                    }
                    if (Equality.areEqual(details.fallbackMode, "fallback_axis_aligned_ellipse")) {
                        message = message + " / \u692d\u5706\u4f30\u7b97\u515c\u5e95\uff08\u6c34\u5e73/\u5782\u76f4\uff09\uff0c\u975e\u771f\u5b9e\u7eb8\u8fb9";
                    }
                } else {
                    String landingStatus;
                    if (landings == null) {
                        landingStatus = "\u843d\u70b9\u8bc6\u522b\u672a\u8fd0\u884c";
                    } else {
                        String error = landings.error;
                        if (error != null) {
                            landingStatus = "\u843d\u70b9\u8bc6\u522b\u9519\u8bef\uff1a" + error;
                        } else {
                            landingStatus = "\u843d\u70b9=" + points.length / 2 + " / " + landings.inferenceMs
                                    + "ms";
                        }
                    }
                    if (Equality.areEqual(rejectReason, "minimum_interior_angle")) {
                        Double minAngle = details.minInteriorAngle;
                        // Two decimals, for example 64.37. When no angle was recorded this stays
                        // null.
                        String angleText = minAngle != null
                                ? String.format(Locale.US, "%.2f\u5ea6", minAngle.doubleValue())
                                : null;
                        message = prefix + "\u6d4b\u8bd5 " + name
                                + " / \u62d2\u7edd\uff1a\u6700\u5c0f\u5185\u89d2=" + angleText
                                + " / \u56db\u8fb9\u7ebf\u6765\u6e90=" + localizeLabel(details.edgeSource);
                    } else if (corners == null) {
                        // Locale.US keeps the decimal point as '.' whatever the device locale is.
                        // For example, a scale of 1.5 prints as 1.5000.
                        message = prefix + "\u6d4b\u8bd5 " + name + " \u653e\u5927"
                                + String.format(Locale.US, "%.4f", scale)
                                + "\u500d / \u672a\u751f\u6210\u56db\u8fb9\u5f62 / \u56db\u8fb9\u7ebf\u6765\u6e90="
                                + localizeLabel(details.edgeSource);
                    } else {
                        message = prefix + "\u6d4b\u8bd5 " + name + " \u653e\u5927"
                                + String.format(Locale.US, "%.4f", scale)
                                + "\u500d / \u6700\u7ec8\u56db\u8fb9\u5f62 / \u56db\u8fb9\u7ebf\u6765\u6e90="
                                + localizeLabel(details.edgeSource) + " / " + landingStatus;
                    }
                }
                return new DetectionReport(image.d(), image.r(), brightness, emptyList, message, maskCount,
                        corners != null, toFloatArray(corners), corners != null,
                        new double[]{ellipse.center.x, ellipse.center.y, ellipse.size.width, ellipse.size.height,
                                ellipse.angle},
                        details.edgeScore, details.cornerScore, details.integrityScore, points, landingBoxes, scores,
                        landings != null ? landings.preprocessMs : 0L, landings != null ? landings.inferenceMs : 0L,
                        landings != null ? landings.error : null, rejectReason, details.minInteriorAngle);
            } finally {
                // Runs on return and on throw. The preparation is null only if runPipeline itself
                // threw.
                if (preparation != null) {
                    releaseResult(preparation);
                }
                // A non-live frame owns its preprocessed image, so it is passed to q() on every
                // exit.
                if (!live) {
                    image.q();
                }
            }
        } catch (Throwable undeclared) {
            // Every throwable, checked ones included, leaves through rethrow.
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a mask result with counts set to total and scores at defaults. Bits 0x10, 0x20 and
     * 0x80 zero the X offset, the Y offset and the elapsed time. The two GRAY8 Mats exist only
     * when withMasks is true.
     */
    public static ColorMaskResult createFrame(QuadDetector quadDetector, Mat mat, int total, int lowerBound,
            int upperBound, int offsetX, int offsetY, long startNanos, long elapsedNanos, long totalNanos,
            boolean withMasks, int defaults) {
        int resolvedOffsetX = (defaults & 0x10) != 0 ? 0 : offsetX;
        int resolvedOffsetY = (defaults & 0x20) != 0 ? 0 : offsetY;
        long resolvedElapsed = (defaults & 0x80) != 0 ? 0L : elapsedNanos;
        return new ColorMaskResult(
                null,
                withMasks ? Mat.x(mat.r(), mat.d(), CvType.GRAY8) : null,
                withMasks ? Mat.x(mat.r(), mat.d(), CvType.GRAY8) : null,
                total,
                0,
                0,
                total,
                0,
                total,
                0.0,
                0.0,
                0.0,
                0.0,
                1.0,
                0.0,
                0,
                0.0,
                lowerBound,
                upperBound,
                resolvedOffsetX,
                resolvedOffsetY,
                startNanos,
                resolvedElapsed,
                0L,
                0L,
                totalNanos
        );
    }

    /**
     * Returns 0.0 outside [0, width-1) by [0, height-1), so the 2x2 neighbourhood read below
     * always stays inside the row-major data. For example, at (2.25, 3.5) the weights are 0.375
     * top-left, 0.125 top-right, 0.375 bottom-left and 0.125 bottom-right.
     */
    public static double sampleBilinear(GrayImageBuffer paperFramePreparation, double d, double d2) {
        if (d < 0.0 || d2 < 0.0) {
            return 0.0;
        }
        int width = paperFramePreparation.width;
        if (d >= width - 1.0 || d2 >= paperFramePreparation.height - 1.0) {
            return 0.0;
        }
        double floor = Math.floor(d);
        int x = (int) floor;
        int y = (int) Math.floor(d2);
        double x2 = d - floor;
        double y2 = d2 - y;
        int buffer = (y * width) + x;
        byte value1 = paperFramePreparation.data[buffer];
        // Masking with 0xff reads each byte as unsigned, 0 to 255, so bright pixels do not become
        // negative.
        double value2 = (value1 & 0xff);
        byte value3 = paperFramePreparation.data[buffer + 1];
        double value4 = (value3 & 0xff);
        int b = width;
        byte value5 = paperFramePreparation.data[b + buffer];
        double value6 = (value5 & 0xff);
        byte value7 = paperFramePreparation.data[b + 1 + buffer];
        double value8 = (value7 & 0xff);
        double d5 = 1.0 - x2;
        double d6 = 1.0 - y2;
        return (value8 * x2 * y2) + ((value6 * d5 * y2) + ((value4 * x2 * d6) + (value2 * d5 * d6)));
    }

    public static byte[] encodeResized(QuadDetector detectReport, Mat mat) {
        int image = Math.max(mat.d(), mat.r());
        // Only an image whose long side exceeds 1600 is scaled. For example, 4000x3000 scales by
        // 0.4 to 1600x1200.
        if (image <= JPEG_LONG_SIDE) {
            return encodeJpeg(mat);
        }
        double imageScale = ((double) (JPEG_LONG_SIDE)) / image;
        Mat resized_image = new Mat();
        try {
            Imgproc.y(mat, resized_image, new Size2(mat.d() * imageScale, mat.r() * imageScale), 3);
            return encodeJpeg(resized_image);
        } finally {
            // Runs after encoding and on failure alike.
            resized_image.q();
        }
    }

    /**
     * Scales both axes by 1.06 and keeps the centre and angle. For example, 200x100 becomes
     * 212x106.
     */
    public static Ellipse expandQuad(Ellipse paperQuad) {
        return new Ellipse(new Point(paperQuad.center.x, paperQuad.center.y), new Size2(paperQuad.size.width * QUAD_OUTER_EXPAND_RATIO, paperQuad.size.height * QUAD_OUTER_EXPAND_RATIO), paperQuad.angle);
    }

    public static byte[] encodeJpeg(Mat mat) {
        MatBuffer output = new MatBuffer();
        // Encoder parameters as key/value pairs: JPEG quality 95.
        int[] paramInts = {1, 95};
        MatBuffer paramMat = new MatBuffer();
        // The two ints are stored as a 2x1 single-channel matrix for the encoder.
        paramMat.alloc(2, 1, CvType.makeType(4, 1));
        paramMat.fromArray(paramInts);
        try {
            Imgcodecs.b(output, paramMat, mat);
            return output.toArray();
        } finally {
            paramMat.q();
            output.q();
        }
    }

    public static IndependentTangentQuadAttempt buildEdgeResult(LinkedHashMap candidateMap, Vec bestParams, boolean useMaskedLine) {
        // This side order fixes the order of lines passed to computeCorners. A missing side keeps
        // its slot as null.
        Iterable sides = Lists.listOf(new String[]{"top", "right", "bottom", "left"});
        ArrayList candidates = new ArrayList<>(CollectionUtils2.sizeOrDefault(sides));
        for (String side : (Iterable<String>) sides) {
            candidates.add((IndependentTangentCandidate) candidateMap.get(side));
        }
        boolean allArcSeparation = true;
        List edgePairs = cornerEdges();
        for (KeyValue edge : (List<KeyValue>) edgePairs) {
            IndependentTangentCandidate angleDiff = (IndependentTangentCandidate) candidateMap.get(edge.key);
            if (angleDiff != null) {
                IndependentTangentCandidate differenceb = (IndependentTangentCandidate) candidateMap.get(edge.value);
                // Both sides of an adjacent pair must exist and differ by at least 50 degrees. The
                // 1e-9 slack lets exactly 50 pass. A missing side clears the flag, and an empty
                // pair list leaves it true.
                if (differenceb != null && angleDifference(angleDiff.angle, differenceb.angle) + 1.0E-9d >= 50.0d) {
                    continue;
                }
            }
            allArcSeparation = false;
            break;
        }
        ArrayList lines = new ArrayList<>(CollectionUtils2.sizeOrDefault(candidates));
        for (Object item : candidates) {
            IndependentTangentCandidate candidate = (IndependentTangentCandidate) item;
            Object line = null;
            if (candidate != null) {
                // The masked mode takes the line through the ROI endpoints instead of the fitted
                // line.
                if (useMaskedLine) {
                    EdgeSegment roi = candidate.roi;
                    line = lineThroughPoints(roi.start, roi.end);
                } else {
                    line = candidate.fitted.line;
                }
            }
            lines.add(line);
        }

        // Corners are only computed when every side has a line and adjacent sides are far enough apart.
        boolean allLinesPresent = true;
        for (Object line : lines) {
            if (line == null) {
                allLinesPresent = false;
                break;
            }
        }
        List quad;
        if (allLinesPresent && allArcSeparation) {
            quad = computeCorners(IterableUtils.toList(lines));
        } else {
            quad = null;
        }
        TangentQuadValidation validation = null;
        if (quad != null) {
            // Validation exists only when a quad was computed, and stays null otherwise.
            validation = validateQuad(quad, bestParams);
        }
        return new IndependentTangentQuadAttempt(lines, quad, validation, allArcSeparation);
    }

}
