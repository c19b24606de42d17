package app.vision;

import app.vision.collections.CollectionUtils2;
import app.vision.collections.IterableUtils;
import app.vision.collections.Lists;
import app.vision.collections.MapBuilder;
import app.vision.common.ExecutorHolder;
import app.vision.common.KeyValue;
import format.FieldHashes;
import geometry.CvType;
import geometry.Point;
import geometry.Scalar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import lang.Strings;
import log.Logger2;
import math.MathUtils;
import opencv.CapturedFrame;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import recording.StageRecorder;
import text.BuilderUtil;
import util.Closeables;

public final class QuadDetector {
    public static final LinkedHashMap SHARED_MAP;
    public final int index;
    public final Object lock;
    public final ExecutorHolder logger;
    public FrameBuffers listener;

    /**
     * Builds the seven report lines for a quad that failed validation, always in the same order.
     * Coverage is reported as a statistic only, and the minimum angle is shown against the fixed
     * 65-degree requirement.
     */
    public final List describeFailure(QuadDebug debug) {
        List list = Lists.of(new String[]{"top", "right", "bottom", "left"});
        String s2 = "失败原因=".concat(describeFailureReason(debug.failureReason));
        String s4 = "各边候选数：".concat(IterableUtils.join(list, " / ", null, null, new DetectorFunctions(this, debug, 5), 30));
        int size = debug.selectedEdges.size();
        List list1 = debug.fittedLines;
        // number of sides that got a fitted line
        int lineCount = 0;
        if (list1 == null || !list1.isEmpty()) {
            Iterator iterator = list1.iterator();
            while (iterator.hasNext()) {
                // Counts the non-null fitted lines; the `< 0` test catches int overflow of the
                // counter before the count is used.
                if (iterator.next() != null && ++lineCount < 0) {
                    Lists.throwCountOverflow();
                    throw null;
                }
            }
        }
        String s5 = FieldHashes.concat("入选边=", size, "/4 / 拟合线=", lineCount, "/4");
        String s6 = "未解决角度约束=".concat(describeAngleConstraint(debug.unresolvedConstraint));
        Number coverage = debug.targetCoverage;
        String s7 = "未评估";
        String s8;
        if (coverage != null) {
            // The fraction is shown as a percent, so 0.4567 becomes "45.67%". Locale.US keeps the
            // decimal point a dot.
            s8 = String.format(Locale.US, "%.2f%%", Arrays.copyOf(new Object[]{coverage.doubleValue() * 100.0d}, 1));
        } else {
            s8 = "未评估";
        }
        String s10 = BuilderUtil.concat("目标包含率=", s8, " / 仅统计，不作为通过条件");
        Number minAngle = debug.minInteriorAngle;
        if (minAngle != null) {
            s7 = String.format(Locale.US, "%.2f度", Arrays.copyOf(new Object[]{minAngle.doubleValue()}, 1));
        }
        String[] lines = new String[7];
        lines[0] = "最终四边形未通过校验";
        String s11 = "最小内角=" + s7 + " / 要求大于"
                + String.format(Locale.US, "%.0f", Arrays.copyOf(new Object[]{Double.valueOf(65.0d)}, 1)) + "度";
        lines[1] = s2;
        lines[2] = s4;
        lines[3] = s5;
        lines[4] = s6;
        lines[5] = s10;
        lines[6] = s11;
        return Lists.of(lines);
    }

    /**
     * Any of the three flags sends the bytes to detectRings and returns its map, so the path below
     * runs only when all three are false.
     */
    public final LinkedHashMap detect(byte[] bArr, boolean z, boolean z2, boolean z3) {
        LinkedHashMap linkedHashMapDetectRings;
        if (z || z2 || z3) {
            linkedHashMapDetectRings = detectRings(bArr, selectRingMode(z2, z3));
            return linkedHashMapDetectRings;
        }
        CapturedFrame.ensureInitialized();
        Mat matDecodeImage = decodeImage(bArr);
        Mat matApplyExifOrientation = applyExifOrientation(matDecodeImage, bArr);
        // q() is called on the previous Mat only when orientation returned a different object, so
        // the Mat passed on is never the one q() is called on.
        if (matApplyExifOrientation != matDecodeImage) {
            matDecodeImage.q();
        }
        Mat matCenterSquareCrop = centerSquareCrop(matApplyExifOrientation);
        // Same rule as above, applied to the crop step.
        if (matCenterSquareCrop != matApplyExifOrientation) {
            matApplyExifOrientation.q();
        }
        double dAverageBrightness = averageBrightness(matCenterSquareCrop);
        Mat mat = wrapGray(matCenterSquareCrop, null).image;
        matCenterSquareCrop.q();
        StageRecorder stageRecorder = new StageRecorder(2);
        stageRecorder.start();
        RingSegmentation ringSegmentationSegmentFrame = segmentFrame(this, mat, stageRecorder, null, false, 250);
        Mat mat2 = ringSegmentationSegmentFrame.combinedMask;
        List<RingCandidate> list = ringSegmentationSegmentFrame.candidates;
        RobustCenter robustCenterEstimateCircle = estimateCircle(list, z);
        // With no circle, or a radius of zero or less, the result has confidence 0.0, the
        // "android-opencv-none" method and the raw candidate count.
        if (robustCenterEstimateCircle == null || robustCenterEstimateCircle.outerRadius <= 0.0d) {
            Mat matClone = mat.clone();
            ArrayList<DebugImage> arrayListBuildDebugImages = buildDebugImages(mat, ringSegmentationSegmentFrame, null, null, null, null, stageRecorder, dAverageBrightness, null);
            return buildResultMap(this, matClone,
                    z ? "未识别到半环同款的蓝/红/黄色主簇，无法生成全环外层半径 / 黄色V下限=70"
                    : "未识别到足够的蓝/红/黄色靶环 / 黄色V下限=70",
                    list.size(), 0.0d, "android-opencv-none", null, null, arrayListBuildDebugImages, null, null, 3840);
        }
        Vec vec = robustCenterEstimateCircle.center;
        double d = robustCenterEstimateCircle.outerRadius;
        double outerRadius;
        // full-ring mode scores the cluster against the half-ring radius
        if (z) {
            outerRadius = d;
            // The cluster is scored against the radius divided by 1.66, so an outer radius of 166
            // is scored as 100; outerRadius keeps the undivided value for the overlay.
            d /= 1.66d;
        } else {
            outerRadius = d;
        }
        NestingScore nestingScoreScoreRingQuality = scoreRingQuality(list, vec, d);
        List<RingCandidate> list2 = nestingScoreScoreRingQuality.cluster;
        Mat clusterMask = Mat.x(mat.r(), mat.d(), CvType.MASK_TYPE);
        for (RingCandidate ringCandidate : list2) {
            // The radius is the candidate radius times 1.06, rounded and at least 1: radius 50
            // gives 53, radius 0.3 gives 1.
            Imgproc.d(clusterMask, new Point(Math.rint(ringCandidate.center.x), Math.rint(ringCandidate.center.y)), Math.max((int) Math.rint(ringCandidate.radius * 1.06d), 1), new Scalar(255.0d), -1);
        }
        Mat matClone2 = new Mat();
        Core.b(mat2, clusterMask, matClone2);
        RingClusterDebug ringClusterDebugRenderOverlay;
        try {
            ringClusterDebugRenderOverlay = renderOverlay(mat, mat2, matClone2, list, list2, vec, outerRadius, nestingScoreScoreRingQuality.score);
        } finally {
            clusterMask.q();
            matClone2.q();
            stageRecorder.mark("05b_dominant_ring_cluster");
        }
        double fitRadius = robustCenterEstimateCircle.outerRadius;
        QuadResult quadResultFitQuad = fitQuad(this, mat, mat2, vec, fitRadius, PoseUtils.createDetectorConfig(fitRadius, z), stageRecorder, false, 352);
        QuadDebug debug = quadResultFitQuad.debug;
        List<Vec> quad = quadResultFitQuad.quad;
        double d2 = robustCenterEstimateCircle.outerRadius;
        // Uses the same 1.66 divisor rule as the cluster scoring above.
        double dScore = scoreRingQuality(list, vec, z ? d2 / 1.66d : d2).score;
        // The candidate count saturates at three, so 2 candidates give 0.667 and 5 give 1.0.
        double dMin = Math.min(list.size() / 3.0d, 1.0d);
        ArrayList arrayList = new ArrayList(CollectionUtils2.sizeHint(list));
        Iterator<RingCandidate> it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().color);
        }
        // Weights are 0.3 ring score, 0.25 distinct colours out of three, 0.25 candidate count and
        // 0.2 for a found quad, clamped to [0, 1]. For example, score 0.8 with two colours, four
        // candidates and a quad gives 0.24 + 0.167 + 0.25 + 0.2 = 0.857.
        double confidence = MathUtils.clamp((dScore * 0.3d) + ((Math.min(IterableUtils.toSet(arrayList).size() / 3.0d, 1.0d) * 0.25d) + (dMin * 0.25d)) + (quad != null ? 0.2d : 0.0d), 0.0d, 1.0d);
        Mat matWarpPolygonToSquare = null;
        if (quad != null) {
            // The 600-pixel warp and its "10_warped" mark exist only when a quad was found;
            // otherwise null is passed on.
            matWarpPolygonToSquare = warpPolygonToSquare(600, quad, mat, null);
            stageRecorder.mark("10_warped");
        }
        QuadDebug debug2 = quadResultFitQuad.debug;
        List<Vec> list3 = quadResultFitQuad.quad;
        ArrayList<DebugImage> arrayListBuildDebugImages2 = buildDebugImages(mat, ringSegmentationSegmentFrame, ringClusterDebugRenderOverlay, debug2, list3, matWarpPolygonToSquare, stageRecorder, dAverageBrightness, null);
        Object next = null;
        // The first debug image with this exact name wins.
        Iterator<DebugImage> it2 = arrayListBuildDebugImages2.iterator();
        while (true) {
            if (!it2.hasNext()) {
                break;
            }
            Object next2 = it2.next();
            if (Strings.areEqual(((DebugImage) next2).name, "08_caliper_edges_and_lines")) {
                next = next2;
                break;
            }
        }
        DebugImage debugImage = (DebugImage) next;
        Mat matClone3;
        // draw the caliper overlay only when no debug stage already provides it
        if (debugImage == null || (matClone3 = debugImage.image) == null) {
            matClone3 = mat.clone();
            int rows = matClone3.r();
            int cols = matClone3.d();
            Map map = debug.initialEdgeSegments;
            Map map2 = debug.initialEdgeSegments;
            // Initial edge segments are drawn when present; otherwise the initial quad, if any, is
            // outlined in grey.
            if (!map.isEmpty()) {
                drawPairLinesDefault(this, matClone3, map2, 2);
            } else {
                List<Vec> list4 = debug.initQuad;
                if (list4 != null) {
                    Imgproc.u(matClone3, Closeables.listOf(toPolygon(list4)), new Scalar(180.0d, 180.0d, 180.0d), 2);
                }
            }
            Map sideColors = MapBuilder.mapOf(new KeyValue[]{
                    new KeyValue("top", new Scalar(255.0d, 128.0d, 0.0d)),
                    new KeyValue("right", new Scalar(0.0d, 200.0d, 255.0d)),
                    new KeyValue("bottom", new Scalar(255.0d, 0.0d, 255.0d)),
                    new KeyValue("left", new Scalar(0.0d, 255.0d, 128.0d))});
            for (Map.Entry entry : (Set<Map.Entry>) debug.caliperRois.entrySet()) {
                String key = (String) entry.getKey();
                List rois = (List) entry.getValue();
                Scalar scalar = (Scalar) sideColors.get(key);
                // Side keys outside the four named sides fall back to grey.
                if (scalar == null) {
                    scalar = new Scalar(180.0d, 180.0d, 180.0d);
                }
                List list5 = (List) debug.caliperDetected.get(key);
                // Without detection flags for a side, every ROI of that side is treated as
                // detected and drawn at full colour.
                if (list5 == null) {
                    ArrayList arrayList3 = new ArrayList(rois.size());
                    for (int iSize = rois.size(); iSize > 0; iSize--) {
                        arrayList3.add(Boolean.TRUE);
                    }
                    list5 = arrayList3;
                }
                int size2 = rois.size();
                for (int i = 0; i < size2; i++) {
                    Scalar roiColor;
                    // ROIs beyond the end of the flag list are dimmed like undetected ones.
                    if (i < list5.size() && (Boolean) list5.get(i)) {
                        roiColor = scalar;
                    } else {
                        // dim the ROIs whose caliper found no edge
                        roiColor = new Scalar(scalar.values[0] * 0.45d, scalar.values[1] * 0.45d, scalar.values[2] * 0.45d);
                    }
                    Imgproc.u(matClone3, Closeables.listOf(toPolygon((List) rois.get(i))), roiColor, 1);
                }
            }
            drawPointGroups(matClone3, debug);
            for (Map.Entry entry2 : (Set<Map.Entry>) debug.caliperPoints.entrySet()) {
                String key2 = (String) entry2.getKey();
                List points = (List) entry2.getValue();
                Scalar scalar2 = (Scalar) sideColors.get(key2);
                if (scalar2 == null) {
                    scalar2 = new Scalar(200.0d, 200.0d, 200.0d);
                }
                for (Vec point : (List<Vec>) points) {
                    Imgproc.d(matClone3, point.toPoint(), 2, scalar2, -1);
                }
            }
            for (Map.Entry entry3 : (Set<Map.Entry>) debug.inlierPoints.entrySet()) {
                String key3 = (String) entry3.getKey();
                List inliers = (List) entry3.getValue();
                Scalar scalar3 = (Scalar) sideColors.get(key3);
                if (scalar3 == null) {
                    scalar3 = new Scalar(255.0d, 255.0d, 255.0d);
                }
                for (Vec point : (List<Vec>) inliers) {
                    Imgproc.d(matClone3, point.toPoint(), 4, scalar3, 1);
                }
            }
            for (Line line : (List<Line>) debug.fittedLines) {
                if (line != null) {
                    List listClipLineToRect = clipLineToRect(line, cols, rows);
                    // Lines that yield fewer than two clip points are not drawn.
                    if (listClipLineToRect.size() >= 2) {
                        Imgproc.r(matClone3, (Point) listClipLineToRect.get(0), (Point) listClipLineToRect.get(1), new Scalar(0.0d, 255.0d, 255.0d));
                    }
                }
            }
            List<Vec> displayQuad;
            if (map2.isEmpty() && !debug.fittedLines.isEmpty()) {
                // corners are rebuilt from the fitted lines only when every side has one
                List<Line> list6 = debug.fittedLines;
                boolean hasMissingLine = false;
                if (list6 == null || !list6.isEmpty()) {
                    Iterator<Line> it5 = list6.iterator();
                    while (it5.hasNext()) {
                        if (it5.next() == null) {
                            hasMissingLine = true;
                            break;
                        }
                    }
                }
                // A single missing side line makes the overlay fall back to the fitted quad, which
                // may itself be null.
                displayQuad = hasMissingLine ? quad : computeCorners(IterableUtils.toArrayList(debug.fittedLines));
            } else {
                displayQuad = quad;
            }
            if (displayQuad != null) {
                Imgproc.u(matClone3, Closeables.listOf(toPolygon(displayQuad)), new Scalar(0.0d, 255.0d, 0.0d), 2);
                int size3 = displayQuad.size();
                for (int i3 = 0; i3 < size3; i3++) {
                    Vec vec2 = displayQuad.get(i3);
                    Imgproc.d(matClone3, vec2.toPoint(), 6, new Scalar(0.0d, 0.0d, 255.0d), -1);
                    // Labels give each corner's index in displayQuad, offset 4 px right and down
                    // from the corner.
                    putLabel(matClone3, String.valueOf(i3), vec2.x + 4.0d, vec2.y + 4.0d, new Scalar(255.0d, 255.0d, 255.0d), 0.5d, 1);
                }
            }
        }
        return buildResultMap(this, matClone3,
                (quad == null ? "原生图像算法已完成，但纸边卡尺未生成最终四边形" : "原生图像算法已完成：07初始框 + 08卡尺 + 09最终框") + " / 黄色V下限=70",
                list.size(), confidence,
                quad == null ? "android-opencv-none" : z ? "android-opencv-full-ring-caliper" : "android-opencv-caliper",
                debug.bestAngleDeg, debug.bestScore, arrayListBuildDebugImages2, null, null, 3840);
    }

    public final AsyncArrowImpactResult buildInputTensor(Mat mat) {
        CapturedFrame.ensureInitialized();
        // Only 640x640 three-channel input is accepted, as the error message states for BGR. Any
        // other shape reports an error and returns null.
        if (mat.d() != 640 || mat.r() != 640 || mat.a() != 3) {
            Logger2.reportError("落点模型输入必须是640x640的BGR图像");
            return null;
        }
        ArrowImpactYoloResult arrowImpactYoloResult = runImpactDetection(mat);
        List<ArrowImpactDetection> list = arrowImpactYoloResult.detections;
        int size = list.size() * 4;
        // four box coordinates per detection
        float[] fArr = new float[size];
        // Detection k fills indices 4k to 4k+3 as left, top, right, bottom, so i = 6 is the right
        // edge of detection 1.
        for (int i = 0; i < size; i++) {
            ArrowImpactDetection arrowImpactDetection = list.get(i / 4);
            int i2 = i % 4;
            fArr[i] = (float) (i2 != 0 ? i2 != 1 ? i2 != 2 ? arrowImpactDetection.bottom : arrowImpactDetection.right : arrowImpactDetection.top : arrowImpactDetection.left);
        }
        int size2 = list.size();
        float[] fArr2 = new float[size2];
        // Confidences run parallel to the boxes: entry k belongs to the box at 4k.
        for (int i3 = 0; i3 < size2; i3++) {
            fArr2[i3] = (float) list.get(i3).confidence;
        }
        return new AsyncArrowImpactResult(fArr, fArr2, arrowImpactYoloResult.inferenceMs, arrowImpactYoloResult.totalMs, arrowImpactYoloResult.errorMessage);
    }
}
