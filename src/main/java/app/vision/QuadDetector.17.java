package app.vision;

import app.datastore.StoreCallback;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import org.opencv.core.Mat;
import runtime.OpenCvRuntime;

public final class QuadDetector {
    public final int index;
    public final Object lock;
    public final f9.d_2 logger;
    public final f9.d_2 bufferB;
    public List results;
    public Object lastResult;

    public final RingCircle estimateRingCircle(List list, boolean fullRing) {
        RingCircle circle;
        if (!list.isEmpty()) {
            List cluster = selectBestCluster(list);
            if (!cluster.isEmpty()) {
                double totalWeight = sumWeights(cluster);
                double sumX = 0.0;
                // A zero or negative total weight gives no circle, which avoids dividing by it
                // below.
                if (!(totalWeight <= 0.0)) {
                    ArrayList<Double> radii = new ArrayList<>();
                    double sumY = 0.0;
                    // Weighted centroid of the ring centers, plus the sorted radii.
                    for (RingSample sample : (List<RingSample>) cluster) {
                        Vec center = sample.center;
                        double x = center.x;
                        double weight = sample.weight;
                        sumX += x * weight;
                        sumY += center.y * weight;
                        radii.add(Double.valueOf(sample.radius));
                    }
                    // The radii are passed to median in ascending order.
                    if (radii.size() > 1) {
                        Collections.sort(radii);
                    }
                    circle = new RingCircle(new Vec(sumX / totalWeight, sumY / totalWeight), median(radii),
                            ((Number) g9.i_2.Z(radii)).doubleValue());
                } else {
                    circle = null;
                }
            } else {
                circle = null;
            }
        } else {
            circle = null;
        }
        if (circle == null) {
            return null;
        }
        if (fullRing) {
            // Full-ring mode widens the outer radius.
            double outerRadius = circle.outerRadius * 1.66;
            Vec center = circle.center;
            double medianRadius = circle.medianRadius;
            return new RingCircle(center, medianRadius, outerRadius);
        }
        return circle;
    }

    public final PaperRegionFrame detectFrame(Mat mat, boolean fullRing, boolean primaryMode, boolean secondaryMode, boolean reuseBuffer) {
        // The local ring path runs only when all three mode flags are false. Any mode flag sends
        // the frame to detectQuad instead.
        if (!fullRing && !primaryMode && !secondaryMode) {
            OpenCvRuntime.ensureReady();
            ColorSegmentationWorkspace workspace = (ColorSegmentationWorkspace) logger.a();
            Mat noBuffer = null;
            // Without reuseBuffer the workspace buffer is ignored and brightness is measured. With
            // reuseBuffer, brightness is reported as 0.0.
            if (!reuseBuffer) {
                workspace = null;
            }
            double brightness;
            if (reuseBuffer) {
                brightness = 0.0;
            } else {
                brightness = averageBrightness(mat);
            }
            Mat gray = wrapGray(mat, workspace != null ? workspace.buffer : noBuffer).mat;
            RingSegmentation segmentation = segmentFrame(this, gray, null, null, false, 252);
            Object rings = segmentation.rings;
            int ringCount = ((List) rings).size();
            RingCircle circle = estimateRingCircle((List) rings, fullRing);
            if (circle != null) {
                double outerRadius = circle.outerRadius;
                // A non-positive outer radius falls through to the same result as finding no
                // rings.
                if (!(outerRadius <= 0.0)) {
                    EdgeDetection detection = fitQuad(this, gray, segmentation.mask, circle.center, outerRadius,
                            CaliperParamsFactory.forRadius(outerRadius, fullRing), null, !reuseBuffer, 224);
                    List corners = detection.corners;
                    String prefix = "";
                    QuadFitDetails details;
                    // The found flags and the label both follow whether fitQuad returned corners.
                    PaperRegionFrame frame = new PaperRegionFrame(gray.d(), gray.r(), brightness,
                            corners == null
                            ? (fullRing ? "full-ring " : prefix).concat("no 09 quad / outerRadius square / YELLOW V>=70")
                            : (fullRing ? "full-ring " : prefix).concat("09_quad_corners / outerRadius square / YELLOW V>=70"),
                            ringCount, corners != null, toFloatArray(corners), corners != null,
                            (details = detection.diagnostics).lines, details.points, details.overlay, 2089472);
                    releaseCache(segmentation);
                    if (!reuseBuffer) {
                        gray.q();
                    }
                    return frame;
                }
            }
            // The segmentation cache is released on both return paths before the frame is
            // returned.
            releaseCache(segmentation);
            PaperRegionFrame frame = new PaperRegionFrame(gray.d(), gray.r(), brightness,
                    fullRing ? "no concentric RGB rings for full outerRadius" : "no colored rings", ringCount, false, null, false,
                    null, null, null, 2096768);
            if (!reuseBuffer) {
                gray.q();
            }
            return frame;
        }
        return detectQuad(this, mat, reuseBuffer, selectRingMode(primaryMode, secondaryMode), null, true, null, null, 440);
    }

    public final DetectionWithOverlay detectWithOverlay(Mat mat, boolean primaryMode, boolean secondaryMode) {
        s9.o overlayRef = new s9.o();
        try {
            PaperRegionFrame frame = detectQuad(this, mat, true, selectRingMode(primaryMode, secondaryMode), null, false,
                    new StoreCallback(10, overlayRef), null, 312);
            return new DetectionWithOverlay(frame, (Mat) overlayRef.o);
        } catch (Throwable e) {
            // Release the overlay captured so far before rethrowing.
            Mat overlay = (Mat) overlayRef.o;
            if (overlay != null) {
                overlay.q();
            }
            throw e;
        }
    }

    public final RingScore scoreRings(List list, Vec center, double radius) {
        if (list.isEmpty()) {
            return new RingScore(0.0, g9.q_2.o);
        }
        List cluster = selectBestCluster(list);
        // A single sample cannot be scored for nesting or centering, so it scores 0 but still
        // returns its cluster.
        if (cluster.size() < 2) {
            return new RingScore(0.0, cluster);
        }
        // Flooring the radius at 1 keeps the divisor positive. With radius 40 and a picked
        // distance of 5, centerScore is 1 - 5/10 = 0.5. Any distance of 10 or more gives 0, and no
        // distance at all gives 1.
        double scale = Math.max(radius, 1.0);
        ArrayList<Double> distances = new ArrayList<>(g9.k_2.P(cluster));
        Iterator iterator = cluster.iterator();
        while (iterator.hasNext()) {
            Vec ringCenter = ((RingSample) iterator.next()).center;
            distances.add(Double.valueOf(Math.hypot(ringCenter.x - center.x, ringCenter.y - center.y)));
        }
        Double extremeDistance = g9.i_2.a0(distances);
        double centerScore = 1.0 - Math.min((extremeDistance != null ? extremeDistance.doubleValue() : 0.0) / (scale * 0.25), 1.0);
        f9.b_2[] entries = new f9.b_2[3];
        ArrayList blueRadii = new ArrayList<>();
        entries[0] = new f9.b_2("blue", blueRadii);
        ArrayList redRadii = new ArrayList<>();
        entries[1] = new f9.b_2("red", redRadii);
        ArrayList yellowRadii = new ArrayList<>();
        entries[2] = new f9.b_2("yellow", yellowRadii);
        LinkedHashMap map = g9.t_2.M(entries);
        for (RingSample sample : (List<RingSample>) cluster) {
            String color = sample.color;
            // Colors other than blue, red and yellow get their own list here, so they count toward
            // presentColors below and colorCoverage can rise above 1.0.
            Object radii = map.get(color);
            if (radii == null) {
                radii = new ArrayList<>();
                map.put(color, radii);
            }
            ((List) radii).add(Double.valueOf(sample.radius));
        }
        Double blue = lookupAverage(map, "blue");
        Double red = lookupAverage(map, "red");
        Double yellow = lookupAverage(map, "yellow");
        // Expected nesting: yellow inside red inside blue.
        double orderScore;
        // The order checks add up to at most 0.5. When the g9.h_2.T result holds two or more
        // entries, a further 0.5 is added, so a fully nested set reaches 1.0.
        if (yellow != null && red != null && yellow < red) {
            orderScore = 0.2;
        } else {
            orderScore = 0.0;
        }
        if (red != null && blue != null && red < blue) {
            orderScore += 0.2;
        }
        if (yellow != null && blue != null && yellow < blue) {
            orderScore += 0.1;
        }
        double nestingScore = g9.h_2.T(new Double[]{blue, red, yellow}).size() >= 2 ? orderScore + 0.5 : orderScore;
        Collection groups = map.values();
        boolean empty = groups.isEmpty();
        int presentColors = 0;
        if (!empty) {
            Iterator groupIterator = groups.iterator();
            while (groupIterator.hasNext()) {
                Collection group = (List) groupIterator.next();
                if (!group.isEmpty() && ++presentColors < 0) {
                    g9.j_2.O();
                    throw null;
                }
            }
        }
        double colorCoverage = presentColors / 3.0;
        // Weights are 0.15 for sample count (full at five samples), 0.15 for color coverage, 0.35
        // for nesting (capped at 1) and 0.35 for centering. Five samples, three colors, nesting
        // 1.0 and centering 1.0 give 1.0.
        double score = Math.min(cluster.size() / 5.0, 1.0) * 0.15
                + (colorCoverage * 0.15 + (Math.min(nestingScore, 1.0) * 0.35 + centerScore * 0.35));
        return new RingScore(a.a_2.l(score, 0.0, 1.0), cluster);
    }

    public final ProcessedImage processImage(byte[] bs, boolean fullRing, boolean primaryMode, boolean secondaryMode) {
        OpenCvRuntime.ensureReady();
        Mat decoded = decodeImage(bs);
        Mat oriented = applyExifOrientation(decoded, bs);
        // decoded is passed to q() only when orientation produced a different Mat. If they are the
        // same object, it is still needed below.
        if (oriented != decoded) {
            decoded.q();
        }
        // Size is recorded before cropping, so the result carries both the original and the
        // cropped dimensions.
        int originalWidth = oriented.d();
        int originalHeight = oriented.r();
        Mat cropped = centerSquareCrop(oriented);
        if (cropped != oriented) {
            oriented.q();
        }
        // reuseBuffer is false here, so detectFrame uses no workspace buffer and measures
        // brightness.
        PaperRegionFrame frame = detectFrame(cropped, fullRing, primaryMode, secondaryMode, false);
        byte[] encoded = encodeResized(this, cropped);
        ProcessedImage result = new ProcessedImage(encoded, cropped.d(), cropped.r(), frame, originalWidth, originalHeight);
        // cropped is passed to q() only after encoding and after its dimensions have been read
        // into the result.
        cropped.q();
        return result;
    }
}
