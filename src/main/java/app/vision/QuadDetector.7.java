package app.vision;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import app.vision.base.KeyValue;
import app.vision.base.LazyValue;
import app.vision.checks.ValueUtils;
import app.vision.collections.CollectionUtils2;
import app.vision.collections.ColorTable;
import app.vision.collections.IterableUtils;
import app.vision.collections.Lists;
import app.vision.collections.MapBuilder;
import app.vision.ranges.RangeUtils;
import app.vision.text.StringBuilders;
import geometry.ByteMat;
import geometry.Ellipse;
import geometry.Point2;
import geometry.Size2;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import util.Closeables;

public final class QuadDetector {
    public static final LinkedHashMap cache;
    public org.tensorflow.lite.a_2 model;
    public DetectorConfig config;
    public final int mode;
    public final Object payload;
    public final LazyValue primaryLazy;
    public final LazyValue secondaryLazy;
    public List entries;

    // Bits 0x200, 0x400 and 0x800 of defaultsMask select the defaults for the start time,
    // the extra details and the debug image that receives the summary lines.
    public static LinkedHashMap buildResultMap$default(QuadDetector quadDetector, Mat mat, String status, int ringCount,
            double confidence, String method, Double bestAngleDeg, Double bestScore, ArrayList debugImages,
            Long startNanos, List extraDetails, int defaultsMask) {
        Number nativeStart;
        if ((defaultsMask & 0x200) != 0) {
            nativeStart = null;
        } else {
            nativeStart = startNanos;
        }
        List summaryLines = ColorTable.EMPTY;
        List details;
        if ((defaultsMask & 0x400) != 0) {
            details = summaryLines;
        } else {
            details = extraDetails;
        }
        String summaryTarget;
        if ((defaultsMask & 0x800) != 0) {
            summaryTarget = null;
        } else {
            summaryTarget = "08_best_fit_ellipse";
        }
        long mainStart = System.nanoTime();
        byte[] mainBytes = encodeJpeg(mat);
        long mainEncodeMs = elapsedMs(mainStart);
        long debugStart = System.nanoTime();
        ArrayList encoded = new ArrayList<>(IterableUtils.sizeOrDefault(debugImages));
        int count = debugImages.size();
        for (int i = 0; i < count; i++) {
            DebugImage debugImage = (DebugImage) debugImages.get(i);
            Mat image = debugImage.image;
            boolean lossless = debugImage.lossless;
            // Only the same Mat instance, JPEG-encoded, can share the main bytes. A lossless
            // request always gets its own encoding.
            boolean reuseMain = image == mat && !lossless;
            long imageStart = System.nanoTime();
            byte[] bytes;
            if (reuseMain) {
                bytes = mainBytes;
            } else if (lossless) {
                ByteMat buffer = new ByteMat();
                try {
                    Imgcodecs.c(debugImage.image, buffer);
                    bytes = buffer.toArray();
                } finally {
                    // The native buffer is released even when encoding throws.
                    buffer.release();
                }
            } else {
                bytes = encodeJpeg(debugImage.image);
            }
            // A reused image reports 0 ms so its time is not charged twice.
            long encodeMs = reuseMain ? 0L : elapsedMs(imageStart);
            encoded.add(new EncodedDebugImage(debugImage, bytes, encodeMs, reuseMain));
        }
        long debugEncodeMs = elapsedMs(debugStart);
        long debugBytes = 0L;
        int encodedCount = encoded.size();
        for (int i = 0; i < encodedCount; i++) {
            debugBytes += (long) ((EncodedDebugImage) encoded.get(i)).bytes.length;
        }
        // A debug image that reuses the main bytes is counted again here, so the payload reflects
        // the bytes actually sent, including duplicates.
        long payloadBytes = (long) mainBytes.length + debugBytes;
        Long nativeTotalMs;
        if (nativeStart != null) {
            // This is measured after every image has been encoded, which matches the "截至全部图片编码完成"
            // label in the summary line.
            nativeTotalMs = elapsedMs(nativeStart.longValue());
        } else {
            nativeTotalMs = null;
        }
        // Summary lines are built only when details are present. Otherwise summaryLines keeps its
        // initial value.
        if (!details.isEmpty()) {
            ArrayList withTiming = CollectionUtils2.plus(details,
                    Closeables.listOf(StringBuilders.concat("结果编码：主图=", mainEncodeMs, " / 全部Debug=")
                            .append(debugEncodeMs).toString()));
            ArrayList encodeLines = new ArrayList<>(IterableUtils.sizeOrDefault(encoded));
            for (int i = 0; i < encodedCount; i++) {
                EncodedDebugImage item = (EncodedDebugImage) encoded.get(i);
                encodeLines.add("Debug编码 " + item.source.name + "=" + item.encodeMs + "ms"
                        + (item.reusedMain ? "（复用主图字节）" : ""));
            }
            summaryLines = CollectionUtils2.plus(CollectionUtils2.plus(withTiming, encodeLines),
                    Lists.of(new String[]{"编码负载=" + payloadBytes + " bytes / "
                            + String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(payloadBytes / 1048576.0)}, 1))
                            + " MiB",
                            "原生完整处理=" + (nativeTotalMs != null ? nativeTotalMs.longValue() : 0L)
                            + "ms（截至全部图片编码完成）"}));
        }
        KeyValue imageBytesEntry = new KeyValue("imageBytes", mainBytes);
        KeyValue widthEntry = new KeyValue("width", mat.d());
        KeyValue heightEntry = new KeyValue("height", mat.r());
        KeyValue statusEntry = new KeyValue("status", status);
        KeyValue ringCountEntry = new KeyValue("ringCount", ringCount);
        // Confidence leaves the map clamped to [0, 1] whatever the caller passed.
        KeyValue confidenceEntry = new KeyValue("confidence", RangeUtils.coerceIn(confidence, 0.0, 1.0));
        KeyValue methodEntry = new KeyValue("method", method);
        KeyValue engineEntry = new KeyValue("engine", "android-opencv");
        KeyValue mainEncodeEntry = new KeyValue("mainImageEncodeMs", mainEncodeMs);
        KeyValue debugEncodeEntry = new KeyValue("debugImagesEncodeMs", debugEncodeMs);
        KeyValue payloadEntry = new KeyValue("encodedPayloadBytes", payloadBytes);
        ArrayList debugMaps = new ArrayList<>(IterableUtils.sizeOrDefault(encoded));
        for (int i = 0; i < encodedCount; i++) {
            EncodedDebugImage item = (EncodedDebugImage) encoded.get(i);
            DebugImage source = item.source;
            String name = source.name;
            Mat image = source.image;
            KeyValue nameEntry = new KeyValue("name", name);
            KeyValue bytesEntry = new KeyValue("imageBytes", item.bytes);
            KeyValue imageWidthEntry = new KeyValue("width", image.d());
            KeyValue imageHeightEntry = new KeyValue("height", image.r());
            KeyValue elapsedEntry = new KeyValue("elapsedMs", source.elapsedMs);
            KeyValue deltaEntry = new KeyValue("deltaMs", source.deltaMs);
            // Only the debug image whose name equals summaryTarget gets the summary lines appended
            // after its own details.
            boolean isSummaryTarget = ValueUtils.areEqual(name, summaryTarget);
            List imageDetails = source.details;
            if (isSummaryTarget) {
                imageDetails = CollectionUtils2.plus(imageDetails, summaryLines);
            }
            KeyValue detailsEntry = new KeyValue("details", imageDetails);
            Iterable qualityScores = source.qualityScores;
            ArrayList scoreMaps = new ArrayList<>(IterableUtils.sizeOrDefault(qualityScores));
            Iterator iterator = qualityScores.iterator();
            while (iterator.hasNext()) {
                DebugQualityScore debugQualityScore = (DebugQualityScore) iterator.next();
                KeyValue[] scoreEntries = new KeyValue[7];
                scoreEntries[0] = new KeyValue("label", debugQualityScore.label);
                scoreEntries[1] = new KeyValue("tone", debugQualityScore.tone);
                scoreEntries[2] = new KeyValue("score", debugQualityScore.score);
                scoreEntries[3] = new KeyValue("verdict", debugQualityScore.verdict);
                scoreEntries[4] = new KeyValue("areaScore", debugQualityScore.areaScore);
                scoreEntries[5] = new KeyValue("boundaryScore", debugQualityScore.boundaryScore);
                scoreEntries[6] = new KeyValue("supportScore", debugQualityScore.supportScore);
                scoreMaps.add(MapBuilder.of(scoreEntries));
            }
            KeyValue[] imageEntries = new KeyValue[8];
            imageEntries[0] = nameEntry;
            imageEntries[1] = bytesEntry;
            imageEntries[2] = imageWidthEntry;
            imageEntries[3] = imageHeightEntry;
            imageEntries[4] = elapsedEntry;
            imageEntries[5] = deltaEntry;
            imageEntries[6] = detailsEntry;
            imageEntries[7] = new KeyValue("qualityScores", scoreMaps);
            AbstractMap imageMap = MapBuilder.of(imageEntries);
            Number brightnessMean = source.brightnessMean;
            // brightnessMean is added only when present, so consumers see the key missing rather
            // than null. The same holds for nativeTotalMs, bestAngleDeg and bestScore below.
            if (brightnessMean != null) {
                imageMap.put("brightnessMean", brightnessMean.doubleValue());
            }
            debugMaps.add(imageMap);
        }
        KeyValue[] resultEntries = new KeyValue[12];
        resultEntries[0] = imageBytesEntry;
        resultEntries[1] = widthEntry;
        resultEntries[2] = heightEntry;
        resultEntries[3] = statusEntry;
        resultEntries[4] = ringCountEntry;
        resultEntries[5] = confidenceEntry;
        resultEntries[6] = methodEntry;
        resultEntries[7] = engineEntry;
        resultEntries[8] = mainEncodeEntry;
        resultEntries[9] = debugEncodeEntry;
        resultEntries[10] = payloadEntry;
        resultEntries[11] = new KeyValue("debugImages", debugMaps);
        LinkedHashMap result = MapBuilder.of(resultEntries);
        if (nativeTotalMs != null) {
            result.put("nativeTotalMs", nativeTotalMs);
        }
        if (bestAngleDeg != null) {
            result.put("bestAngleDeg", bestAngleDeg);
        }
        if (bestScore != null) {
            result.put("bestScore", bestScore);
        }
        return result;
    }

    public static long elapsedMs(long startNanos) {
        // Integer division truncates, so 2,500,000 ns becomes 2 ms. A start later than now yields
        // 0 instead of a negative time.
        return Math.max(0L, (System.nanoTime() - startNanos) / 1000000L);
    }

    public static ClusterPriority computeScore(double expectedWeight, List rings) {
        // An empty cluster returns all zeros before any division by the ring count.
        if (rings.isEmpty()) {
            return new ClusterPriority(0.0, 0.0, 0.0, 0.0, 0);
        }
        ArrayList colors = new ArrayList<>(IterableUtils.sizeOrDefault(rings));
        Iterator iterator = rings.iterator();
        while (iterator.hasNext()) {
            colors.add(((RingCandidate) iterator.next()).color);
        }
        Set uniqueColors = CollectionUtils2.toSet(colors);
        // Dividing by 3 matches the three colors scored below. More than three distinct colors
        // pushes this past 1, which the clamp on the total absorbs.
        double colorCoverage = uniqueColors.size() / 3.0;
        Iterator areaIterator = rings.iterator();
        double totalArea = 0.0;
        while (areaIterator.hasNext()) {
            totalArea += ((RingCandidate) areaIterator.next()).area;
        }
        // The floor of 1 keeps the centroid finite when all areas are zero.
        double weight = Math.max(totalArea, 1.0);
        Iterator xIterator = rings.iterator();
        double weightedX = 0.0;
        while (xIterator.hasNext()) {
            RingCandidate ringCandidate = (RingCandidate) xIterator.next();
            weightedX += ringCandidate.center.x * ringCandidate.area;
        }
        double centerX = weightedX / weight;
        Iterator yIterator = rings.iterator();
        double weightedY = 0.0;
        while (yIterator.hasNext()) {
            RingCandidate ringCandidate = (RingCandidate) yIterator.next();
            weightedY += ringCandidate.center.y * ringCandidate.area;
        }
        double centerY = weightedY / weight;
        Iterator radiusIterator = rings.iterator();
        Double maxOffset = null;
        Double maxRadius;
        if (!radiusIterator.hasNext()) {
            maxRadius = null;
        } else {
            double radius = ((RingCandidate) radiusIterator.next()).radius;
            while (radiusIterator.hasNext()) {
                radius = Math.max(radius, ((RingCandidate) radiusIterator.next()).radius);
            }
            maxRadius = radius;
        }
        double outerRadius = Math.max(maxRadius != null ? maxRadius.doubleValue() : 1.0, 1.0);
        Iterator offsetIterator = rings.iterator();
        if (offsetIterator.hasNext()) {
            Vec first = ((RingCandidate) offsetIterator.next()).center;
            double offset = Math.hypot(first.x - centerX, first.y - centerY);
            while (offsetIterator.hasNext()) {
                Vec vec = ((RingCandidate) offsetIterator.next()).center;
                offset = Math.max(offset, Math.hypot(vec.x - centerX, vec.y - centerY));
            }
            maxOffset = offset;
        }
        // 1 when all ring centers coincide, falling to 0 as the largest offset reaches the tolerance
        double concentricity = 1.0 - Math.min((maxOffset != null ? maxOffset.doubleValue() : 0.0) / Math.max(outerRadius * 0.2, 12.0), 1.0);
        Double blueWidth = medianWidthFor("blue", rings);
        Double redWidth = medianWidthFor("red", rings);
        Double yellowWidth = medianWidthFor("yellow", rings);
        ArrayList ratioScores = new ArrayList<>();
        if (blueWidth != null && redWidth != null) {
            // The third expected ratio equals the product of the first two: 0.52 × 0.746268… =
            // 0.388059…, so the three checks agree when all widths match.
            addRatioScore(ratioScores, redWidth / blueWidth, 0.7462686567164178);
        }
        if (redWidth != null && yellowWidth != null) {
            addRatioScore(ratioScores, yellowWidth / redWidth, 0.52);
        }
        if (blueWidth != null && yellowWidth != null) {
            addRatioScore(ratioScores, yellowWidth / blueWidth, 0.3880597014925373);
        }
        double ratioScore;
        if (ratioScores.isEmpty()) {
            ratioScore = 0.0;
        } else {
            ratioScore = CollectionUtils2.average(ratioScores);
        }
        double coverage = RangeUtils.coerceIn(sumWeights(rings) / Math.max(expectedWeight, 1.0), 0.0, 1.0);
        // The weights sum to 1.0, and color variety dominates. With three colors, colorCoverage
        // reaches 1 and can contribute 0.45 alone.
        double score = RangeUtils.coerceIn(0.05 * coverage + (0.2 * ratioScore + (0.3 * concentricity + 0.45 * colorCoverage)), 0.0, 1.0);
        int colorCount = uniqueColors.size();
        double concentricityScore = RangeUtils.coerceIn(concentricity, 0.0, 1.0);
        double widthRatioScore = RangeUtils.coerceIn(ratioScore, 0.0, 1.0);
        return new ClusterPriority(score, concentricityScore, widthRatioScore, coverage, colorCount);
    }

    // Places a segment of the given length tangent to the ellipse at the boundary point facing the given direction.
    public static LineCaliperRoi toRotatedBox(Ellipse ellipse, double angleDeg, double length, String label) {
        // An angle of 0 points up (negative y, as in image rows) and 90 points along positive x.
        // The direction is rotated by minus the ellipse angle into the ellipse's own frame.
        double angle = Math.toRadians(angleDeg);
        double dirX = Math.sin(angle);
        double dirY = -Math.cos(angle);
        double ellipseAngle = Math.toRadians(ellipse.angle);
        double cos = Math.cos(ellipseAngle);
        double sin = Math.sin(ellipseAngle);
        double localX = sin * dirY + cos * dirX;
        double localY = cos * dirY + -sin * dirX;
        Size2 size = ellipse.size;
        double semiA = Math.max(size.width * 0.5, 1.0);
        double semiB = Math.max(size.height * 0.5, 1.0);
        // The semi-axes are floored at 1, and the norm is floored at 1e-9, so a degenerate ellipse
        // cannot divide by zero.
        double norm = Math.max(Math.hypot(semiA * localX, semiB * localY), 1e-09);
        // Scaling the local direction by the squared semi-axes gives the boundary point whose
        // outward normal is that direction, so the segment built below is tangent there.
        double boundaryX = semiA * semiA * localX / norm;
        double boundaryY = semiB * semiB * localY / norm;
        Point2 center = ellipse.center;
        double pointX = cos * boundaryX + center.x - sin * boundaryY;
        double pointY = cos * boundaryY + (boundaryX * sin + center.y);
        double halfLength = Math.max(length, 1.0) * 0.5;
        // (-dirY, dirX) is perpendicular to the direction, and the segment spans halfLength on
        // each side of the boundary point.
        double offsetX = -dirY * halfLength;
        double offsetY = halfLength * dirX;
        // Worked example: a circle of radius 50 at (100, 100), angle 0 and length 20 gives the
        // boundary point (100, 50) and endpoints (90, 50) and (110, 50). The third point is always
        // the ellipse center.
        return new LineCaliperRoi(new Vec(pointX - offsetX, pointY - offsetY), new Vec(pointX + offsetX, pointY + offsetY),
                new Vec(center.x, center.y), label);
    }

    public static final void addRatioScore(ArrayList scores, Double ratio, double expected) {
        // A near-zero expected value would blow up the division, so it adds no score at all
        // instead of adding 0.
        if (expected <= 1e-06) {
            return;
        }
        // The score is 1 at the exact ratio and falls linearly to 0 at a relative deviation of
        // 50%. Worked example: expected 0.52 and ratio 0.65 give a deviation of 0.25 and a score
        // of 0.5.
        scores.add(Double.valueOf(RangeUtils.coerceIn(1.0 - Math.abs(ratio.doubleValue() - expected) / expected / 0.5, 0.0, 1.0)));
    }

    public static ScoreStats emptyScoreStats() {
        return new ScoreStats(0.0, 0.0, 1.0, 0.0, 0);
    }
}
