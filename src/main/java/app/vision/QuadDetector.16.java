package app.vision;

import collections.IterableUtils;
import collections.Lists;
import geometry.Ellipse;
import geometry.Scalar;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import kotlin.Unit;
import opencv.CapturedFrame;
import org.opencv.core.Mat;
import recording.StageRecorder;
import util.Closeables;

public final class QuadDetector {
    public final int index;
    public final Object lock;
    public DebugState listener;

    public static final LinkedHashMap cache;

    public final LinkedHashMap detectRings(byte[] imageBytes, RingType ringType) {
        String key = ringType.key;
        String label = ringType.label;
        // Timing starts before decode, so the start time passed to buildResultMap covers decoding,
        // cropping and the whole pipeline.
        long startTime = System.nanoTime();
        CapturedFrame.begin();
        Mat decoded = decodeImage(imageBytes);
        Mat oriented = applyExifOrientation(decoded, imageBytes);
        // q() is called on decoded only when orientation returned a different Mat. If it is the
        // same instance, it is still needed as oriented, so q() must not be called on it.
        if (oriented != decoded) decoded.q();

        Mat cropped = centerSquareCrop(oriented);
        // This follows the same rule as orientation. q() is called on oriented only when the crop
        // produced a new Mat, because cropped may be the very same instance.
        if (cropped != oriented) oriented.q();
        // Brightness is read from cropped before cropped.q() runs two lines below. Moving this
        // call after that line would read a Mat that has already been passed to q().
        double avgBrightness = averageBrightness(cropped);
        PreprocessResult bwResult = wrapGray(cropped, null);
        cropped.q();
        Mat bw = bwResult.getImage();

        StageRecorder recorder = new StageRecorder(2);
        recorder.start();
        ArrayList<DebugImage> imageList = new ArrayList<>();
        DetectionResult detection = null;
        LinkedHashMap map;
        try {
            detection = runPipeline(this, bw, 480, ringType, recorder, null, false, null, 112);

            RingSegmentation segmentation = detection.getConnectionFilter();
            Test4ColorConnectionFilterResult test4 = detection.getSegmentation();
            String connectionLabel = test4.implementationLabel;
            BestRegion bestRegion = detection.getLargestRegion();
            Mat largestBinary = bestRegion.mask;
            Test4IndependentEllipseFits independentFits = detection.getEllipseFits();
            EllipseFitResult allColorsFit = independentFits.allColorsFit;
            EllipseFitResult redYellowFit = independentFits.redYellowFit;
            EllipseFitResult yellowFit = independentFits.yellowFit;

            imageList.addAll(buildDebugImages(bw, segmentation, null, null, null, null, recorder, Double.valueOf(avgBrightness), test4));

            Mat r05_3color = blendChannels(test4.getBlueMask(), test4.getRedMask(), test4.getYellowMask());
            // Timing strings are read from the segmentation result's timings. The blue time is the
            // threshold time plus the BGR filter time, for example 3 + 2 = 5 ms.
            String hsvTiming = "HSV转换=" + segmentation.getTimings().hsvMs() + "ms / 三色管线墙钟=" + segmentation.getTimings().tripleMs() + "ms";
            String colorTiming = "蓝色=" + (segmentation.getTimings().thresholdMs + segmentation.getTimings().bgrFilterMs) + "ms"
                    + " (阈值=" + segmentation.getTimings().thresholdMs + " / BGR优势过滤=" + segmentation.getTimings().bgrFilterMs + ")"
                    + " / 红色=" + segmentation.getTimings().redMs() + "ms / 黄色=" + segmentation.getTimings().yellowMs() + "ms";
            String connectionTiming = "连接实现=" + localizeMethodName(connectionLabel);
            // Locale.US keeps a decimal point in the pixel distance whatever the device locale is.
            String seedGapTiming = "同色块边界距离不大于短边1.5%时归为同一个逻辑Mask ("
                    + String.format(Locale.US, "%.1f", test4.getProximityDistancePixels()) + "px)";
            // 累计各单色阶段因碎片过多而删除的逻辑组数
            int fragmentedGroupCount = 0;
            // Fragment rejections are summed across all single-color stages. An empty stage map
            // gives 0.
            for (Test4SingleColorProximityStage stage : test4.getSingleColorStages().values()) {
                fragmentedGroupCount += stage.getFragmentedRejectedGroupCount();
            }
            imageList.add(newCandidate(this, "05b_ring_masks_connection_filtered", r05_3color, recorder,
                    IterableUtils.concat(Lists.asList("不做膨胀或腐蚀：只保留原始HSV/BGR Mask像素",
                            "三色Mask执行方式=串行", hsvTiming, colorTiming, connectionTiming, seedGapTiming,
                            "单色逻辑组包含超过2000 个原始组件时，在跨色判断前整组删除",
                            "因碎片过多删除的逻辑组=" + fragmentedGroupCount,
                            "红色必须在该距离内同时连接保留的黄色和蓝色",
                            "黄色和蓝色必须在该距离内连接保留的红色",
                            "黄色大于整图15%的判断，使用每个黄色逻辑组的原始像素总和",
                            "保留逻辑组件=" + test4.getTotalRetainedComponentCount() + "/" + test4.getTotalComponentCount()), test4.getPerformanceDetails()),
                    null, null, 112));
            // r08：最大三色区域 Mask 的副本。
            Mat r08 = largestBinary.clone();
            imageList.add(newCandidate(this, "06_largest_three_color_region_binary", r08, recorder,
                    Lists.asList("包含蓝、红、黄且满足1.5%邻近规则的最大有效区域",
                            "选择最大面积前，黄色/蓝色大于1.50或黄色/红色大于1.00的区域会被删除",
                            "选择面积只统计原始颜色像素，不包含临时邻近拓扑像素",
                            "入选面积=" + bestRegion.getArea() + "px"), null, null, 80));

            // r09：绿色为三色区域与目标椭圆的重叠，红色为椭圆多覆盖，蓝色为椭圆漏覆盖。
            if (allColorsFit.ellipseMask != null) {
                Mat r09 = colorDiff(largestBinary, allColorsFit.ellipseMask);
                recorder.mark("07_ellipse_area_error");
                imageList.add(newCandidate(this, "07_ellipse_area_error", r09, recorder,
                        IterableUtils.concat(Lists.asList("三色目标独立椭圆拟合", "绿色=重叠区域 / 红色=椭圆多覆盖 / 蓝色=目标漏覆盖"),
                                buildSummaryLines("06三色目标", allColorsFit)), null, null, 80));
            } else {
                // This throw sits inside the try. The catch block therefore handles the images
                // collected so far and the pipeline result before the exception leaves the method.
                throw new IllegalArgumentException("Required value was null.");
            }

            // r10：红黄目标与其独立拟合椭圆的面积误差。
            Mat redYellowTarget = independentFits.getRedYellowTargetMask();
            if (redYellowFit.ellipseMask != null) {
                Mat r10 = colorDiff(redYellowTarget, redYellowFit.ellipseMask);
                recorder.mark("07b_red_yellow_ellipse_area_error");
                imageList.add(newCandidate(this, "07b_red_yellow_ellipse_area_error", r10, recorder,
                        IterableUtils.concat(Lists.asList("红黄目标独立椭圆拟合", "绿色=重叠区域 / 红色=椭圆多覆盖 / 蓝色=目标漏覆盖"),
                                buildSummaryLines("入选红黄目标", redYellowFit)), null, null, 80));
            } else {
                throw new IllegalArgumentException("Required value was null.");
            }

            // r11：黄色目标与其独立拟合椭圆的面积误差。
            Mat yellowTarget = independentFits.getYellowTargetMask();
            if (yellowFit.ellipseMask != null) {
                Mat r11 = colorDiff(yellowTarget, yellowFit.ellipseMask);
                recorder.mark("07c_yellow_ellipse_area_error");
                imageList.add(newCandidate(this, "07c_yellow_ellipse_area_error", r11, recorder,
                        IterableUtils.concat(Lists.asList("黄色目标独立椭圆拟合", "绿色=重叠区域 / 红色=椭圆多覆盖 / 蓝色=目标漏覆盖"),
                                buildSummaryLines("入选黄色目标", yellowFit)), null, null, 80));
            } else {
                throw new IllegalArgumentException("Required value was null.");
            }

            // r12：三套独立拟合的椭圆分别以青色、紫红色、橙色标注。
            Mat r12 = drawRingMarkers(bw, independentFits);
            recorder.mark("08_best_fit_ellipse");
            imageList.add(newCandidate(this, "08_best_fit_ellipse", r12, recorder,
                    Lists.asList("青色=蓝红黄三色 / 紫红色=红黄双色 / 橙色=黄色", "三套椭圆完全独立拟合并评分",
                            "只使用质量分最高的椭圆作为" + label + "几何来源"),
                    null,
                    Lists.asList(buildReport("三色", "cyan", allColorsFit), buildReport("红黄", "magenta", redYellowFit),
                            buildReport("黄色", "orange", yellowFit)), 48));

            FullRingEllipseSelection selection = detection.getSelection();
            // A null selection means no usable outer ellipse. The else branch skips the caliper,
            // warp and arrow detection entirely.
            if (selection != null) {
                // 在图像上叠加推导出的外层椭圆和切线参考椭圆。
                Ellipse outerEllipse = selection.outerEllipse;
                EllipseFitResult winner = selection.sourceFit;
                String winnerName = selection.label;
                double scaleOuter = selection.scaleToOuter;
                Mat r13 = drawResult(bw, selection);
                recorder.mark("08b_full_ring_outer_ellipse");
                // Ratios and the outer scale are formatted with Locale.US, so the decimal
                // separator does not change with the device locale.
                imageList.add(newCandidate(this, "08b_full_ring_outer_ellipse", r13, recorder,
                        Lists.asList("获胜椭圆=" + winnerName,
                                "获胜质量分=" + String.format(Locale.US, "%.2f", winner.qualityScore),
                                "获胜色环比例=" + String.format(Locale.US, "%.2f", selection.getSourceRatio()),
                                "投影比例：黄色=" + String.format(Locale.US, "%.2f", ringType.getInnerRatio()) + " / 红黄="
                                        + String.format(Locale.US, "%.2f", ringType.getMiddleRatio()) + " / 三色="
                                        + String.format(Locale.US, "%.2f", ringType.getOuterRatio()),
                                "放大到" + label + "外层椭圆=" + String.format(Locale.US, "%.4f", scaleOuter) + "x",
                                "保持中心、角度和长短轴比例，只同步缩放两条轴",
                                "橙色轮廓=推导出的" + label + "外层椭圆；黄色轮廓=其放大1.06倍后的切线参考椭圆",
                                "灰色线=1.06倍参考椭圆在四个基准方向上的支撑切线"), null, (java.util.List) null, 112));

                // The caliper runs on the selected outer ellipse and its radius, inside the
                // largest three-color region mask.
                QuadDetectionResult edgeDetection = detectQuad(this, bw, largestBinary, outerEllipse, selection.outerRadius,
                        createCaliperConfig(selection.outerRadius), recorder, false, 64);
                List quad = edgeDetection.getQuad();

                Mat warped = null;
                // warped exists only when a quad was found. Later code tests it for null before
                // drawing or listing.
                if (quad != null) {
                    warped = warpTrackedPolygon(this, bw, quad, 600);
                    recorder.mark("10_warped");
                }
                // 在 640 尺寸的透视图上检测箭孔落点，检测图用后即释放
                ArrowImpactYoloResult detections13 = null;
                List yoloQuad = edgeDetection.getQuad();
                if (yoloQuad != null) {
                    // The detector gets its own 640 px warp, separate from the 600 px warped image
                    // kept for drawing. The finally block calls q() on it even when detect throws.
                    Mat yoloInput = warpTrackedPolygon(this, bw, yoloQuad, 640);
                    try {
                        detections13 = detect(yoloInput);
                    } finally {
                        yoloInput.q();
                    }
                }
                Mat r15 = null;
                // The overlay needs both a warped image and detections. It is null whenever the
                // quad is null or detection produced nothing.
                if (warped != null && detections13 != null) {
                    r15 = drawDetections(warped, detections13);
                    recorder.mark("14_yolo_arrow_impacts");
                }

                // The tangent line panel is drawn from the expanded outer ellipse, whether or not
                // a quad came out of the caliper.
                Mat r09 = drawQuad(bw, expandQuad(outerEllipse), edgeDetection.getDebug());
                imageList.add(newCandidateWithoutList(this, "09_selected_tangent_lines", "07_init_quad", r09, recorder,
                        describeConfig(edgeDetection.getDebug()), 96));

                // r10：只绘制卡尺定位的边界点，不绘制直线。
                Mat edgesOnly = renderFrame(bw, edgeDetection.getDebug(), edgeDetection.getQuad(), false, false);
                imageList.add(newCandidateWithoutList(this, "10_caliper_edges_no_lines", "08_caliper_edges_no_lines", edgesOnly, recorder,
                        buildDiagnostics(edgeDetection.getDebug()), 96));

                // r11：边界点并叠加拟合出的直线。
                Mat edgesWithLines = renderFrame(bw, edgeDetection.getDebug(), edgeDetection.getQuad(), true, true);
                imageList.add(newCandidateWithoutList(this, "11_caliper_edges_and_lines", "08_caliper_edges_and_lines", edgesWithLines, recorder,
                        buildDiagnostics(edgeDetection.getDebug()), 96));
                // When there is no quad, the rejected panel draws a border on edgesWithLines and
                // lists the failure reason from the caliper debug data.
                if (edgeDetection.getQuad() != null) {
                    // r12：四边形顶点单独展示。
                    Mat corners = drawLabeledPoints(bw, edgeDetection.getQuad(), new Scalar(0.0, 255.0, 0.0));
                    imageList.add(newCandidateWithoutList(this, "12_quad_corners", "09_quad_corners", corners, recorder, null, 112));
                } else {
                    imageList.add(newCandidateWithoutList(this, "12_quad_rejected", "08_caliper_edges_and_lines", drawBorder(edgesWithLines), recorder,
                            describeFailure(edgeDetection.getDebug()), 96));
                }

                if (warped != null) {
                    imageList.add(newCandidateWithoutList(this, "13_warped", "10_warped", warped, recorder, null, 112));
                }

                if (r15 != null && detections13 != null) {
                    imageList.add(newCandidate(this, "14_yolo_arrow_impacts", r15, recorder, summarize(detections13), null, null, 112));
                }

                String quadDetectionMethod = label + "无闭运算 / 1.5%邻近连接 / " + localizeMethodName(connectionLabel) + " / 三色Mask串行 / 四边独立切线卡尺 / 四边并行采样";
                String quadResultSummary = "四边线来源=" + localizeLabel(edgeDetection.getDebug().getQuadLineSource());
                String scaleSummary = edgeDetection.getQuad() != null
                        ? String.format(Locale.US, "%.4f", scaleOuter) + "倍；外层椭圆放大1.06倍 → 四边独立切线 → 纸边卡尺 → 最终四边形 → 落点=" + (detections13 != null ? detections13.getDetections().size() : 0)
                        : String.format(Locale.US, "%.4f", scaleOuter) + "倍；卡尺未生成最终四边形；原因=" + errorMessage(edgeDetection.getDebug().getQuadDiagnosticReason());
                String quadPreviewSummary = quadDetectionMethod + " / " + quadResultSummary + " / 获胜=" + winnerName + " / 放大" + scaleSummary;

                // This prefers the arrow impact overlay and falls back to the caliper edges with
                // fitted lines. Both Mats are already in imageList.
                Mat bestMask = r15 != null ? r15 : edgesWithLines;

                // The quality score is mapped to a 0..1 rate, for example 87.5 becomes 0.875.
                double successRate = winner.qualityScore / 100.0;
                // 统计成功拟合出椭圆的目标数
                int endTime = 0;
                // The three fits are counted, so the value passed on ranges from 0 to 3.
                for (EllipseFitResult result : Lists.asList(allColorsFit, redYellowFit, yellowFit)) {
                    if (result.getEllipse() != null) endTime++;
                }
                // Only the presence of the quad picks the suffix. A quad with zero arrow
                // detections still reports caliper-yolo.
                String sourceMethod = edgeDetection.getQuad() == null
                        ? "android-opencv-" + key + "-proximity-" + connectionLabel + "-color-serial-independent-tangent-four-edge-parallel-no-quad"
                        : "android-opencv-" + key + "-proximity-" + connectionLabel + "-color-serial-independent-tangent-four-edge-parallel-caliper-yolo";
                map = buildResultMap(this, bestMask,
                        quadPreviewSummary, endTime,
                        successRate,
                        sourceMethod,
                        edgeDetection.getDebug().getBestAngleDeg(), edgeDetection.getDebug().getBestScore(), imageList, startTime, (java.util.List) null, 3328);
            } else {
                // 三套椭圆均无效：直接输出预处理图像副本，不进入卡尺或透视流程。
                Mat r11 = bw.clone();
                // This branch uses the same stage mark and name as the successful outer ellipse
                // panel, so both outcomes appear under one stage.
                recorder.mark("08b_full_ring_outer_ellipse");
                imageList.add(newCandidate(this, "08b_full_ring_outer_ellipse", r11, recorder,
                        Closeables.describe("三套独立拟合均未生成有效椭圆"), null, null, 112));
                // r11 is both listed as a debug image and passed as the preview. Scores, counts
                // and angles are zero or null because no ellipse was selected.
                map = buildResultMap(this, r11, label + "无闭运算测试未生成有效椭圆，未启动卡尺",
                        0, 0.0, "android-opencv-" + key + "-proximity-no-ellipse", null, null, imageList, startTime, (java.util.List) null, 3328);
            }
        } catch (Throwable e) {
            // 出错时释放已生成的调试图像和检测结果后再抛出
            for (DebugImage candidate : imageList) candidate.image.q();
            if (detection != null) {
                releaseResult(detection);
            }
            bw.q();
            throw e;
        }

        // On success this runs after buildResultMap has returned. bestMask or r11 is also in
        // imageList, so q() reaches the returned preview Mat only at this point.
        for (DebugImage candidate : imageList) candidate.image.q();
        releaseResult(detection);
        Unit unit = Unit.INSTANCE;
        bw.q();
        return map;
    }

}
