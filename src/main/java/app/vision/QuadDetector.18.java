package app.vision;

import a5.FieldHashes;
import g9.IterableUtils;
import g9.Lists;
import ja.Ellipse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import org.opencv.core.Mat;
import p8.BuilderUtil;
import r.CodecStateMapper;
import r.StageRecorder;
import v8.CapturedFrame;

/**
 * Runs one image through decoding, orientation, a square crop, grayscale preprocessing and color
 * segmentation. It then filters the blue, red and yellow components, picks one three-color region
 * and fits three ellipses to it. The result is a map carrying the overlay, a summary, per-stage
 * debug images and timing lines.
 */
public final class QuadDetector {
    public static volatile boolean ready;

    public final int index;
    public final f9.ExecutorHolder executor;
    public final c3.Logger2 logger;
    public List results;

    /**
     * Returns null when the blue, red or yellow mask is absent or when any of the three fits has
     * no filled mask. Callers have to treat null as a failed run rather than an empty result.
     */
    public final LinkedHashMap processImage(byte[] imageBytes) {
        long wallStart = System.nanoTime();
        CapturedFrame.init();
        long stageStart = System.nanoTime();
        Mat rawImage = decodeImage(imageBytes);
        long inputDecodeMs = elapsedMs(stageStart);
        stageStart = System.nanoTime();
        Mat imageWithOrientation = applyExifOrientation(rawImage, imageBytes);
        long inputExifMs = elapsedMs(stageStart);
        // Orientation may hand back the same Mat. The raw image is released only when a different
        // one came back, because releasing a shared Mat would free the image still in use.
        if (imageWithOrientation != rawImage) {
            rawImage.release();
        }
        Mat orientedImage = imageWithOrientation;
        Mat croppedImage = centerSquareCrop(orientedImage);
        // Same rule as the orientation step: the uncropped image is freed only when the crop
        // produced a new Mat.
        if (croppedImage != orientedImage) {
            orientedImage.release();
        }
        orientedImage = croppedImage;

        // Brightness is read from the cropped image before it is released below. After that, only
        // the grayscale result stays alive.
        double avgBrightness = averageBrightness(orientedImage);
        stageStart = System.nanoTime();
        PreprocessResult preprocessed = wrapGray(orientedImage, null);
        long grayPreprocessMs = elapsedMs(stageStart);
        orientedImage.release();
        Mat grayImage = preprocessed.image;

        StageRecorder stages = new StageRecorder(2);
        stages.begin();
        RingSegmentation targetMasks = segmentFrame(this, grayImage, stages, null, false, 226);
        LinkedHashMap colorMasks = targetMasks.colorMasks;
        stageStart = System.nanoTime();
        Mat blueMask = (Mat) colorMasks.get("blue");
        if (blueMask == null) {
            s.Logger2.error("\u6d4b\u8bd54\u84dd\u8272Mask\u4e0d\u53ef\u7528");
            return null;
        }

        Mat redMask = (Mat) colorMasks.get("red");
        if (redMask == null) {
            s.Logger2.error("\u6d4b\u8bd54\u7ea2\u8272Mask\u4e0d\u53ef\u7528");
            return null;
        }

        Mat yellowMask = (Mat) colorMasks.get("yellow");
        if (yellowMask == null) {
            s.Logger2.error("\u6d4b\u8bd54\u9ec4\u8272Mask\u4e0d\u53ef\u7528");
            return null;
        }

        // Keep only the ring components that connect blue, red and yellow
        Test4ColorConnectionFilterResult filteredMasks =
                buildComponentResult(blueMask, redMask, yellowMask, null,
                        true);
        Mat candidateBlueMask = filteredMasks.blueMask;
        Mat mask05b = filteredMasks.unionMask;
        Mat candidateRedMask = filteredMasks.redMask;
        Mat candidateYellowMask = filteredMasks.yellowMask;
        int yellowAreaRemovedComponents = filteredMasks.yellowAreaRemovedCount;
        // stageStart was reset before the three mask lookups, so this figure covers the lookups as
        // well as the connection filter.
        long connectionFilterMs = elapsedMs(stageStart);
        // Stage names passed to mark are looked up again by timingOf when the debug images are
        // built. A name that differs in either place makes that stage's timing fall back to zero.
        stages.mark("05b_ring_masks_connection_filtered");
        stageStart = System.nanoTime();
        BestRegion mergeResult =
                findBestRegionSimple(mask05b, candidateBlueMask,
                        candidateRedMask, candidateYellowMask, true);
        int validRegions = mergeResult.validCandidates;
        int yellowDominantRemoved = mergeResult.yellowDominantRemoved;
        int rawRegions = mergeResult.rawCandidates;
        Mat largest06 = mergeResult.regionMask;

        long mergeMs = elapsedMs(stageStart);
        stages.mark("06_largest_three_color_region_binary");
        stageStart = System.nanoTime();
        // All three fits share the same chosen region and candidate masks. Each returns its own
        // fit, target mask and filled mask, which is why the 07, 07b and 07c images can differ.
        Test4IndependentEllipseFits measureResults =
                buildCandidates(largest06, candidateRedMask, candidateYellowMask,
                        480, true);
        EllipseFitResult measureYellowResult = measureResults.yellowFit;
        EllipseFitResult measureRedYellowResult = measureResults.redYellowFit;
        EllipseFitResult measureThreeColorResult = measureResults.threeColorFit;
        long fitMs = elapsedMs(stageStart);

        stageStart = System.nanoTime();
        Mat threeColorFill = measureThreeColorResult.filledMask;
        // Without a filled ellipse there is nothing to compare against the region, so the run
        // stops here. The 07b and 07c checks below follow the same rule.
        if (threeColorFill == null) {
            s.Logger2.error("Required value was null.");
            return null;
        }
        // Stage 07 compares the chosen region against the filled three-color ellipse. Stages 07b
        // and 07c compare each fit's own target mask instead.
        Mat debug07 = colorDiff(largest06, threeColorFill);
        long debug07Ms = elapsedMs(stageStart);
        stages.mark("07_ellipse_area_error");
        stageStart = System.nanoTime();
        Mat measureRedYellowTarget = measureResults.redYellowTarget;
        Mat redYellowFill = measureRedYellowResult.filledMask;
        if (redYellowFill == null) {
            s.Logger2.error("Required value was null.");
            return null;
        }
        Mat debug07b = colorDiff(measureRedYellowTarget, redYellowFill);
        long debug07bMs = elapsedMs(stageStart);
        stages.mark("07b_red_yellow_ellipse_area_error");
        stageStart = System.nanoTime();
        Mat measureYellowTarget = measureResults.yellowTarget;
        Mat yellowFill = measureYellowResult.filledMask;
        if (yellowFill == null) {
            s.Logger2.error("Required value was null.");
            return null;
        }
        Mat debug07cMat = colorDiff(measureYellowTarget, yellowFill);
        long debug07cMs = elapsedMs(stageStart);
        stages.mark("07c_yellow_ellipse_area_error");
        stageStart = System.nanoTime();
        // Markers are drawn on the grayscale image, so the overlay matches the cropped and
        // oriented frame rather than the original input.
        Mat bestOverlay = drawRingMarkers(grayImage, measureResults);

        long debug08Ms = elapsedMs(stageStart);
        stages.mark("08_best_fit_ellipse");
        stageStart = System.nanoTime();

        ArrayList builtDebugImages =
                buildDebugImages(grayImage, targetMasks, null, null,
                        null, null, stages, avgBrightness, null);
        // The builder's list is copied into a new list so the stage images added below go only
        // into this local list.
        ArrayList userDebugImages = new ArrayList<>(builtDebugImages);

        DebugTiming t05b = stages.timingOf("05b_ring_masks_connection_filtered");
        if (t05b == null) {
            // A stage that was never marked reports start 0 and duration 0 instead of failing the
            // whole debug build.
            t05b = new DebugTiming(0L, 0L);
        }

        Mat filteredDisplay = blendChannels(candidateBlueMask, candidateRedMask, candidateYellowMask);
        long filteredStart = t05b.start;
        long filteredDuration = t05b.duration;
        List filteredDetails;
        String[] strArr = new String[14];
        strArr[0] = "\u9ed1\u8272\u80cc\u666f\uff1a\u53ea\u663e\u793a\u6700\u7ec8\u4fdd\u7559\u7684Mask\u50cf\u7d20";
        strArr[1] = "\u524d\u7f6e\u7b5b\u9009\uff1a\u5f62\u6001\u5b66\u540e\u7684\u9ec4\u8272\u7ec4\u4ef6\u9762\u79ef\u5360\u6574\u56fe\u5927\u4e8e15%\u65f6\u5220\u9664";
        strArr[2] = "\u9ec4\u8272\u7ec4\u4ef6\u9762\u79ef\u521a\u597d\u7b49\u4e8e15%\u65f6\u4fdd\u7559";
        strArr[3] = "\u56e0\u9762\u79ef\u5220\u9664\u7684\u9ec4\u8272\u7ec4\u4ef6\u4e0d\u80fd\u53c2\u4e0e\u7ea2\u8272\u8fde\u63a5";
        strArr[4] = "\u7b2c\u4e00\u6b65\uff1a\u53ea\u4fdd\u7559\u540c\u65f6\u63a5\u89e6\u6709\u6548\u9ec4\u8272\u548c\u84dd\u8272\u7684\u7ea2\u8272\u7ec4\u4ef6";
        strArr[5] = "\u7b2c\u4e8c\u6b65\uff1a\u9ec4\u8272\u7ec4\u4ef6\u53ea\u5141\u8bb8\u8fde\u63a5\u4fdd\u7559\u7684\u7ea2\u8272\u7ec4\u4ef6";
        strArr[6] = "\u7b2c\u4e09\u6b65\uff1a\u84dd\u8272\u7ec4\u4ef6\u53ea\u5141\u8bb8\u8fde\u63a5\u4fdd\u7559\u7684\u7ea2\u8272\u7ec4\u4ef6";
        strArr[7] = "\u6240\u6709\u8fde\u63a5\u5224\u65ad\u4f7f\u7528\u76f4\u63a58\u90bb\u57df\u63a5\u89e6";
        strArr[8] = "\u9ec4\u8272\u9762\u79ef\u9608\u503c\uff1a<=" + filteredMasks.yellowAreaThreshold + "px / \u5220\u9664="
                + yellowAreaRemovedComponents + "\u4e2a\u7ec4\u4ef6\uff0c" + filteredMasks.yellowAreaRemovedPixels + "px";
        strArr[9] = FieldHashes.pairText(filteredMasks.blueKept, filteredMasks.blueTotal,
                "\u84dd\u8272\u7ec4\u4ef6\uff1a", "/");
        strArr[10] = FieldHashes.pairText(filteredMasks.redKept, filteredMasks.redTotal,
                "\u7ea2\u8272\u7ec4\u4ef6\uff1a", "/");
        strArr[11] = FieldHashes.pairText(filteredMasks.yellowKept, filteredMasks.yellowTotal,
                "\u9ec4\u8272\u7ec4\u4ef6\uff1a", "/");
        int keptComponents = filteredMasks.keptComponentCount();
        int totalComponents = filteredMasks.totalComponentCount();
        // Connection removals are derived as total minus kept minus yellow-area removals, clamped
        // at 0. For example, 10 total, 6 kept and 3 removed by area gives 1; if the counts overlap
        // and the result would go negative, 0 is shown.
        int removedComponents = Math.max(0,
                filteredMasks.totalComponentCount() - filteredMasks.keptComponentCount() - yellowAreaRemovedComponents);
        strArr[12] = CodecStateMapper.startBuilder("\u4e09\u8272\u7ec4\u4ef6\uff1a", keptComponents, "/", totalComponents,
                " / \u9762\u79ef\u5220\u9664=").append(yellowAreaRemovedComponents).append(" / \u8fde\u63a5\u5220\u9664=")
                .append(removedComponents).toString();
        strArr[13] = FieldHashes.pairText(filteredMasks.pixelsBefore, filteredMasks.pixelsAfter,
                "\u989c\u8272\u50cf\u7d20\uff1a\u7b5b\u9009\u524d=", " / 05b\u5e76\u96c6=");

        filteredDetails = Lists.listOf(strArr);

        DebugImage userDebugImage18 = new DebugImage(
                "05b_ring_masks_connection_filtered",
                filteredDisplay,
                filteredStart,
                filteredDuration,
                filteredDetails,
                false,
                null,
                224
        );
        userDebugImages.add(userDebugImage18);

        DebugTiming t06 = stages.timingOf("06_largest_three_color_region_binary");
        if (t06 == null) {
            t06 = new DebugTiming(0L, 0L);
        }

        // The 06 debug image gets its own copy because the loop in the finally block releases
        // every debug image and largest06 is released separately. Sharing one Mat would release it
        // twice.
        Mat visualization06 = largest06.clone();
        List details06;
        String[] strArr2 = new String[11];
        strArr2[0] = "05b\u5e76\u96c6\uff1a8\u90bb\u57df\u8fde\u901a\u7ec4\u4ef6";
        strArr2[1] = "\u5148\u67e5\u627e\u6bcf\u4e2a\u540c\u65f6\u5305\u542b\u84dd\u3001\u7ea2\u3001\u9ec4\u7684\u533a\u57df";
        strArr2[2] = "\u9ec4\u8272/\u84dd\u8272\u5927\u4e8e1.50\u6216\u9ec4\u8272/\u7ea2\u8272\u5927\u4e8e1.00\u65f6\u5220\u9664\u8be5\u4e09\u8272\u533a\u57df";
        strArr2[3] = "\u9ec4\u8272/\u84dd\u8272=1.50\u4e14\u9ec4\u8272/\u7ea2\u8272=1.00\u65f6\u4fdd\u7559";
        strArr2[4] = "\u53ea\u5728\u5269\u4f59\u533a\u57df\u4e2d\u6309\u8fde\u901a\u533a\u57df\u9762\u79ef\u9009\u62e9\u6700\u5927\u533a\u57df";
        strArr2[5] = "\u9664\u4e0a\u8ff0\u989c\u8272\u9762\u79ef\u9650\u5236\u5916\uff0c06\u4e0d\u589e\u52a0\u6700\u5c0f\u9762\u79ef\u3001\u8ddd\u79bb\u6216\u8bc4\u5206\u95e8\u69db";
        strArr2[6] = CodecStateMapper.concat("05b\u7ec4\u4ef6\u603b\u6570=", mergeResult.componentCount);
        strArr2[7] = CodecStateMapper.startBuilder("\u4e09\u8272\u5019\u9009\uff1a\u539f\u59cb=", rawRegions,
                " / \u9ec4\u8272\u5360\u4f18\u5220\u9664=", yellowDominantRemoved, " / \u6709\u6548=").append(validRegions)
                .toString();
        strArr2[8] = BuilderUtil.wrapValue(
                mergeResult.yellowDominantRemovedPixels,
                "\u56e0\u9ec4\u8272\u5360\u4f18\u5220\u9664\u7684\u5e76\u96c6\u50cf\u7d20=",
                "px");
        int selectedArea = mergeResult.selectedArea;
        int selectedBlue = mergeResult.selectedBlueArea;
        int selectedRed = mergeResult.selectedRedArea;
        int selectedYellow = mergeResult.selectedYellowArea;
        strArr2[9] = CodecStateMapper.startBuilder("\u5165\u9009\u9762\u79ef=", selectedArea, "px / \u84dd\u8272=", selectedBlue,
                "px / \u7ea2\u8272=").append(selectedRed).append("px / \u9ec4\u8272=").append(selectedYellow)
                .append("px").toString();
        strArr2[10] = FieldHashes.pairText(mergeResult.whitePixels05b, mergeResult.whitePixels06,
                "\u767d\u8272\u50cf\u7d20\uff1a05b=", " / 06=");
        details06 = Lists.listOf(strArr2);
        DebugImage userDebugImage19 = new DebugImage(
                "06_largest_three_color_region_binary",
                visualization06,
                t06.start,
                t06.duration,
                details06,
                true,
                null,
                160
        );
        userDebugImages.add(userDebugImage19);

        DebugTiming t07 = stages.timingOf("07_ellipse_area_error");
        if (t07 == null) {
            t07 = new DebugTiming(0L, 0L);
        }

        List debug07Lines = Lists.listOf(new String[]{
                "\u76ee\u6807\uff1a\u6700\u5c0f\u5316\u9762\u79ef\u5dee=\u6f0f\u8986\u76d6\u767d\u8272\u533a\u57df+\u692d\u5706\u591a\u8986\u76d6\u533a\u57df",
                "\u7eff\u8272\uff1a06\u533a\u57df\u4e0e\u586b\u5145\u692d\u5706\u91cd\u53e0",
                "\u7ea2\u8272\uff1a\u692d\u5706\u572806\u533a\u57df\u5916\u7684\u591a\u8986\u76d6\u90e8\u5206",
                "\u84dd\u8272\uff1a06\u533a\u57df\u5728\u692d\u5706\u5916\u7684\u6f0f\u8986\u76d6\u90e8\u5206"
        });

        List scoreLines07 =
                buildSummaryLines("06\u4e09\u8272\u76ee\u6807", measureThreeColorResult);
        List detailLines07 =
                IterableUtils.plus(debug07Lines,
                        scoreLines07);
        DebugImage userDebugImage20 = new DebugImage(
                "07_ellipse_area_error",
                debug07,
                t07.start,
                t07.duration,
                detailLines07,
                true,
                null,
                160
        );
        userDebugImages.add(userDebugImage20);

        DebugTiming t07b = stages.timingOf("07b_red_yellow_ellipse_area_error");
        if (t07b == null) {
            t07b = new DebugTiming(0L, 0L);
        }

        List debug07bLines = Lists.listOf(new String[]{
                "\u76ee\u6807\uff1a\u4ec5\u7edf\u8ba106\u5165\u9009\u533a\u57df\u5185\u4fdd\u7559\u7684\u7ea2\u8272\u548c\u9ec4\u8272\u50cf\u7d20",
                "\u8be5\u692d\u5706\u72ec\u7acb\u4e8e\u4e09\u8272\u692d\u5706\u548c\u9ec4\u8272\u692d\u5706\u62df\u5408",
                "\u7eff\u8272\uff1a\u76ee\u6807\u4e0e\u586b\u5145\u692d\u5706\u91cd\u53e0",
                "\u7ea2\u8272\uff1a\u692d\u5706\u5728\u7ea2\u9ec4\u76ee\u6807\u5916\u7684\u591a\u8986\u76d6\u90e8\u5206",
                "\u84dd\u8272\uff1a\u7ea2\u9ec4\u76ee\u6807\u5728\u692d\u5706\u5916\u7684\u6f0f\u8986\u76d6\u90e8\u5206"
        });

        List scoreLines07b =
                buildSummaryLines("\u5165\u9009\u7ea2\u9ec4\u76ee\u6807", measureRedYellowResult);
        List detailLines07b =
                IterableUtils.plus(debug07bLines,
                        scoreLines07b);
        DebugImage userDebugImage21 = new DebugImage(
                "07b_red_yellow_ellipse_area_error",
                debug07b,
                t07b.start,
                t07b.duration,
                detailLines07b,
                true,
                null,
                160
        );
        userDebugImages.add(userDebugImage21);

        DebugTiming t07c = stages.timingOf("07c_yellow_ellipse_area_error");
        if (t07c == null) {
            t07c = new DebugTiming(0L, 0L);
        }

        List debug07cLines = Lists.listOf(new String[]{
                "\u76ee\u6807\uff1a\u4ec5\u7edf\u8ba106\u5165\u9009\u533a\u57df\u5185\u4fdd\u7559\u7684\u9ec4\u8272\u50cf\u7d20",
                "\u8be5\u692d\u5706\u72ec\u7acb\u4e8e\u53e6\u5916\u4e24\u5957\u692d\u5706\u62df\u5408",
                "\u7eff\u8272\uff1a\u76ee\u6807\u4e0e\u586b\u5145\u692d\u5706\u91cd\u53e0",
                "\u7ea2\u8272\uff1a\u692d\u5706\u5728\u9ec4\u8272\u76ee\u6807\u5916\u7684\u591a\u8986\u76d6\u90e8\u5206",
                "\u84dd\u8272\uff1a\u9ec4\u8272\u76ee\u6807\u5728\u692d\u5706\u5916\u7684\u6f0f\u8986\u76d6\u90e8\u5206"
        });

        List scoreLines07c =
                buildSummaryLines("\u5165\u9009\u9ec4\u8272\u76ee\u6807", measureYellowResult);
        List detailLines07c =
                IterableUtils.plus(debug07cLines,
                        scoreLines07c);
        DebugImage userDebugImage22 = new DebugImage(
                "07c_yellow_ellipse_area_error",
                debug07cMat,
                t07c.start,
                t07c.duration,
                detailLines07c,
                true,
                null,
                160
        );
        userDebugImages.add(userDebugImage22);

        DebugTiming t08 = stages.timingOf("08_best_fit_ellipse");
        if (t08 == null) {
            t08 = new DebugTiming(0L, 0L);
        }

        List debug08Lines = IterableUtils.plus(IterableUtils.plus(IterableUtils.plus(Lists.listOf(new String[]{
                "\u9752\u8272\uff1a\u72ec\u7acb\u62df\u5408\u7684\u84dd\u7ea2\u9ec4\u4e09\u8272\u692d\u5706",
                "\u7d2b\u7ea2\u8272\uff1a\u72ec\u7acb\u62df\u5408\u7684\u7ea2\u9ec4\u692d\u5706",
                "\u6a59\u8272\uff1a\u72ec\u7acb\u62df\u5408\u7684\u9ec4\u8272\u692d\u5706",
                "\u6bcf\u4e2a\u540c\u8272\u4e2d\u5fc3\u6807\u8bb0\u90fd\u662f\u5bf9\u5e94\u692d\u5706\u81ea\u5df1\u7684\u4e2d\u5fc3",
                "\u4e09\u5957\u62df\u5408\u4e0d\u5171\u7528\u4e2d\u5fc3\u3001\u89d2\u5ea6\u3001\u8f74\u6bd4\u4f8b\u6216\u7f29\u653e\u6bd4\u4f8b",
                "\u6bcf\u5957\u62df\u5408\u72ec\u7acb\u4f18\u5316\u4e2d\u5fc3X/Y\u3001\u5bbd\u5ea6\u3001\u9ad8\u5ea6\u548c\u89d2\u5ea6",
                "\u8bc4\u5206\u4f7f\u7528\u586b\u5145\u692d\u5706\uff1b\u6b64\u56fe\u53ea\u663e\u793a\u692d\u5706\u8f6e\u5ed3"
        }), buildSummaryLines("06\u4e09\u8272\u76ee\u6807", measureThreeColorResult)),
                buildSummaryLines("\u5165\u9009\u7ea2\u9ec4\u76ee\u6807", measureRedYellowResult)),
                buildSummaryLines("\u5165\u9009\u9ec4\u8272\u76ee\u6807", measureYellowResult));

        DebugImage userDebugImage24 = new DebugImage(
                "08_best_fit_ellipse",
                bestOverlay,
                t08.start,
                t08.duration,
                debug08Lines,
                false,
                Lists.listOf(new DebugQualityScore[]{
                        buildQualityScore("\u4e09\u8272", "cyan", measureThreeColorResult),
                        buildQualityScore("\u7ea2\u9ec4", "magenta", measureRedYellowResult),
                        buildQualityScore("\u9ec4\u8272", "orange", measureYellowResult)}),
                96);
        userDebugImages.add(userDebugImage24);

        String[] timingLines = new String[14];
        timingLines[0] = "\u672c\u6b21\u5b8c\u6574\u6d4b\u8bd54\u6027\u80fd\u8ba1\u65f6\uff08ms\uff1b\u4e0d\u6539\u53d8\u7b97\u6cd5\u53c2\u6570\uff09";
        // stageStart was last reset before the debug images were assembled. This duration
        // therefore covers building every debug image and its text, but not the timing lines
        // themselves.
        long debugBuildMs = elapsedMs(stageStart);
        RingSegmentationTimings timings = targetMasks.timings;
        timingLines[1] = FieldHashes.startBuilder("\u8f93\u5165\uff1aJPEG/\u56fe\u7247\u89e3\u7801=", inputDecodeMs,
                " / EXIF\u65b9\u5411=").append(inputExifMs).append(" / \u53cc\u8fb9\u6ee4\u6ce2=")
                .append(grayPreprocessMs).toString();
        long p1 = timings.totalMs;
        long p2 = timings.hsvMs;
        timingLines[2] = FieldHashes.startBuilder("\u5206\u8272\u603b\u8ba1=", p1, " / HSV\u8f6c\u6362=").append(p2)
                .toString();
        long p3 = timings.pipelineWallMs;
        long p4 = timings.morphologyMs;
        timingLines[3] = FieldHashes.startBuilder("\u4e09\u8272\u7ba1\u7ebf\u4e32\u884c\u5899\u949f=", p3,
                " / \u5f62\u6001\u5b66\u4e32\u884c\u5408\u8ba1=").append(p4).toString();
        timingLines[4] = FieldHashes.startBuilder("\u84dd\u8272\uff1a\u9608\u503c=", timings.blueThresholdMs,
                " / BGR\u4f18\u52bf\u8fc7\u6ee4=").append(timings.blueDominanceMs).append(" / \u5f62\u6001\u5b66=")
                .append(timings.blueMorphologyMs).toString();
        timingLines[5] = FieldHashes.startBuilder("\u7ea2\u8272\uff1a\u9608\u503c=", timings.redThresholdMs,
                " / \u5f62\u6001\u5b66=").append(timings.redMorphologyMs).toString();
        timingLines[6] = FieldHashes.startBuilder("\u9ec4\u8272\uff1a\u9608\u503c=", timings.yellowThresholdMs,
                " / \u5f62\u6001\u5b66=").append(timings.yellowMorphologyMs).toString();
        timingLines[7] = FieldHashes.appendAndFinish(
                FieldHashes.startBuilder("05a\u5408\u5e76=", timings.mergeMs, " / \u5019\u9009\u63d0\u53d6="),
                timings.candidateMs,
                "\uff08\u6d4b\u8bd54\u5173\u95ed\u5019\u9009\u63d0\u53d6\u65f6\u5e94\u4e3a0\uff09");
        timingLines[8] = FieldHashes.startBuilder("05b\u4e09\u8272\u8fde\u63a5\u8fc7\u6ee4=", connectionFilterMs,
                " / 06\u6700\u5927\u4e09\u8272\u533a\u57df=").append(mergeMs).toString();
        timingLines[9] = FieldHashes.startBuilder("\u4e09\u5957\u76ee\u6807Mask\u51c6\u5907=", measureResults.targetPrepareMs,
                " / \u4e09\u5957\u692d\u5706\u603b\u8ba1=").append(fitMs).toString();
        timingLines[10] = describeResult("\u4e09\u8272\u692d\u5706", measureThreeColorResult);
        timingLines[11] = describeResult("\u7ea2\u9ec4\u692d\u5706", measureRedYellowResult);
        timingLines[12] = describeResult("\u9ec4\u8272\u692d\u5706", measureYellowResult);
        StringBuilder resultTiming = FieldHashes.startBuilder("\u7ed3\u679c\u56fe\u751f\u6210\uff1a07=", debug07Ms,
                " / 07b=");
        resultTiming.append(debug07bMs);
        BuilderUtil.appendValue(resultTiming, " / 07c=", debug07cMs, " / 08=");
        timingLines[13] = resultTiming.append(debug08Ms).append(" / Debug\u7ec4\u88c5=").append(debugBuildMs).toString();
        List summaryLines = Lists.listOf(timingLines);

        LinkedHashMap resultMap;
        try {
            int ci = targetMasks.dilateKernel;
            int ei = targetMasks.erodeKernel;
            int kept = filteredMasks.keptComponentCount();
            int total = filteredMasks.totalComponentCount();
            // Locale.US keeps the decimal point a dot whatever the device locale is. For example,
            // a quality score of 87.26 formats as "87.3".
            String scorePart = String.format(
                    Locale.US,
                    "%.1f",
                    Arrays.copyOf(new Object[]{Double.valueOf(measureThreeColorResult.qualityScore)}, 1));
            String scorePart2 = String.format(
                    Locale.US,
                    "%.1f",
                    Arrays.copyOf(new Object[]{Double.valueOf(measureRedYellowResult.qualityScore)}, 1));
            String part1 = "\u6d4b\u8bd54\u5df2\u5b8c\u6210\uff1a06\u533a\u57df\u5185\u5bf9\u4e09\u8272\u3001\u7ea2\u9ec4\u3001\u9ec4\u8272\u5206\u522b\u72ec\u7acb\u6267\u884c\u9762\u79ef\u5dee\u6700\u5c0f\u692d\u5706\u62df\u5408";
            String part2 = part1 + " / \u4e09\u8272\u7ba1\u7ebf=\u4e32\u884c / \u81a8\u80c0\u6838="
                    + ci + "x" + ci;
            String part3 = part2 + " / \u8150\u8680\u6838="
                    + ei + "x" + ei;
            String part4 = part3 + " / \u9ec4\u8272\u8d8515%\u5220\u9664="
                    + yellowAreaRemovedComponents;
            String part5 = part4 + " / \u4e09\u8272\u7ec4\u4ef6="
                    + kept + "/" + total;
            String part6 = part5 + " / \u4e09\u8272\u533a\u57df="
                    + validRegions + "/" + rawRegions;
            String part7 = part6 + " / \u9ec4\u8272\u5360\u4f18\u5220\u9664="
                    + yellowDominantRemoved;
            String part8 = part7 + " / \u8d28\u91cf\u5206 \u4e09\u8272="
                    + scorePart + " / \u7ea2\u9ec4=" + scorePart2;
            String summary = part8 + " / \u9ec4\u8272=" + String.format(
                    Locale.US,
                    "%.1f",
                    Arrays.copyOf(new Object[]{Double.valueOf(measureYellowResult.qualityScore)}, 1))
                    + " / \u9ec4\u8272V\u4e0b\u9650=70";

            // Counts how many of the three fits found an ellipse, so the value is between 0 and 3.
            int validEllipseCount = 0;
            for (Object o : Lists.listOf(new EllipseFitResult[]{measureThreeColorResult, measureRedYellowResult, measureYellowResult})) {
                EllipseFitResult e = (EllipseFitResult) o;
                if (e.ellipse != null) validEllipseCount++;
            }

            double iouScore = measureThreeColorResult.iou;
            Ellipse ellipse = measureThreeColorResult.ellipse;
            // centerX stays null when the three-color fit found no ellipse. The map then carries
            // null rather than a default coordinate.
            Double centerX = ellipse != null ? Double.valueOf(ellipse.centerX) : null;
            // IoU is stored both as a fraction and as a percentage. For example, 0.82 becomes
            // 82.0.
            Double iouPct = Double.valueOf(measureThreeColorResult.iou * 100.0);
            // wallStart was taken before frame initialization and decoding, so the total time
            // passed on covers the whole run.
            Long startTime = Long.valueOf(wallStart);
            resultMap = buildResultMap(this, bestOverlay, summary, validEllipseCount, iouScore,
                    "android-opencv-test4-three-independent-xor-area-ellipse-fits", centerX, iouPct,
                    userDebugImages, startTime, summaryLines, 256);
        } finally {
            // Debug images and intermediate masks are released once the result map is built
            int size = userDebugImages.size();
            int i = 0;
            while (i < size) {
                Object item = userDebugImages.get(i);
                i++;
                ((DebugImage) item).image.release();
            }
            measureResults.release();
            largest06.release();
            mask05b.release();
            candidateYellowMask.release();
            candidateRedMask.release();
            candidateBlueMask.release();
            // The segmentation result is released separately from the filtered candidate masks
            // above, since those are distinct Mats returned by the filter step.
            releaseSegmentation(targetMasks);
            grayImage.release();
        }
        return resultMap;
    }
}
