package app.vision;

import app.collections.CollectionUtils2;
import app.collections.Iterables;
import app.collections.Lists;
import app.concurrent.ExecutorHolder;
import app.cv.CvType;
import app.cv.Point;
import app.cv.Rect2;
import app.cv.Scalar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class QuadDetector {
  public final ExecutorHolder logger;
  public final int index;
  public List results;

  public static ProximityColorFilterResult analyzeRegions(
      final Mat edge,
      final Mat inside,
      final List proximityMasks,
      final Long maxAreaLimit,
      final Integer maxComponentsLimit) {
    final Mat labels = new Mat();
    final Mat stats = new Mat();
    final Mat centroids = new Mat();
    final Mat colorLabels = new Mat();
    final Mat best = Mat.x(edge.r(), edge.d(), CvType.U8);
    final Mat filled = Mat.x(edge.r(), edge.d(), CvType.U8);
    int labelsCount = 0;
    int kept = 0;
    int removedArea = 0;
    long removedPixels = 0L;
    int removedFragmented = 0;
    int removedFragmentedComponents = 0;
    long removedFragmentedPixels = 0L;
    int maxComponentsSeen = 0;
    try {
      final int count = Imgproc.f(edge, labels, stats, centroids);
      int cc = 1;
      if (maxComponentsLimit != null) {
        cc = Imgproc.e(inside, colorLabels);
      }
      for (int i = 1; i < count; ++i) {
        final int x = (int) stats.l(i, 0)[0];
        final int y = (int) stats.l(i, 1)[0];
        final int w = (int) stats.l(i, 2)[0];
        final int h = (int) stats.l(i, 3)[0];
        if (w <= 0 || h <= 0) {
          continue;
        }

        final Rect2 rect = new Rect2(x, y, w, h);
        final Mat labelRoi = labels.u(rect);
        final Mat compMask = new Mat();
        final Mat insideRoi = inside.u(rect);
        Mat colorRoi = null;
        if (maxComponentsLimit != null) {
          colorRoi = colorLabels.u(rect);
        }
        final Mat overlap = new Mat();

        try {
          Core.e(labelRoi, new Scalar((double) i), compMask, 0);
          Core.b(compMask, insideRoi, overlap);
          final int pixels = Core.g(overlap);
          if (pixels > 0) {
            int colorComponents = 0;
            if (colorRoi != null) {
              // Distinct color labels touched by this component
              final Set set = new LinkedHashSet();
              final byte[] maskRow = new byte[w];
              final int[] labelRow = new int[w];
              for (int row = 0; row < h; ++row) {
                compMask.i(row, maskRow);
                colorRoi.k(row, labelRow);
                for (int col = 0; col < w; ++col) {
                  // Java bytes are signed, so each value is masked to 0–255 before the nonzero
                  // test.
                  if ((maskRow[col] & 0xff) != 0) {
                    final int label = labelRow[col];
                    // Labels of 0 or below are not counted as color components.
                    if (label > 0) {
                      set.add(Integer.valueOf(label));
                    }
                  }
                }
              }
              colorComponents = set.size();
            }
            // maxComponentsSeen includes components that are later removed. It stays 0 when
            // maxComponentsLimit is null, because colorComponents is never set then.
            maxComponentsSeen = Math.max(maxComponentsSeen, colorComponents);
            // The fragmentation test runs before the area test, so a component over both limits is
            // counted only as fragmented.
            if (maxComponentsLimit != null && colorComponents > maxComponentsLimit.intValue()) {
              ++removedFragmented;
              removedFragmentedComponents += colorComponents;
              removedFragmentedPixels += pixels;
            } else if (maxAreaLimit != null && pixels > maxAreaLimit.longValue()) {
              ++removedArea;
              removedPixels += pixels;
            } else {
              boolean containsAll = true;
              // With no proximity masks, every component that survives the limits is kept.
              // Otherwise it must overlap every mask.
              if (!proximityMasks.isEmpty()) {
                for (final Object obj : proximityMasks) {
                  if (countMaskedPixels(compMask, (Mat) obj, rect) <= 0) {
                    containsAll = false;
                    break;
                  }
                }
              }
              if (containsAll) {
                final Mat bestRoi = best.u(rect);
                try {
                  bestRoi.t(new Scalar(255.0), compMask);
                } finally {
                  bestRoi.q();
                }
                ++kept;
                // This continue skips nothing that matters. It only leaves the body, and the
                // finally block still runs.
                continue;
              }
            }
          }
        } finally {
          overlap.q();
          if (colorRoi != null) {
            colorRoi.q();
          }
          insideRoi.q();
          compMask.q();
          labelRoi.q();
        }
      }
      Core.b(inside, best, filled);
      // Row 0 of stats is never treated as a region, so it is left out of the count. The result is
      // clamped at 0.
      labelsCount = Math.max(0, count - 1);
      // cc starts at 1 so that, without color labeling, it reports 0 after the -1 here.
      cc = Math.max(0, cc - 1);
      return new ProximityColorFilterResult(
          best,
          filled,
          labelsCount,
          kept,
          removedArea,
          removedPixels,
          cc,
          removedFragmented,
          removedFragmentedComponents,
          removedFragmentedPixels,
          maxComponentsSeen);
    } catch (final Throwable throwable) {
      // best and filled go into the result on success. q() is called on them only when an
      // exception escapes, while the working mats get q() in every case.
      filled.q();
      best.q();
      throw throwable;
    } finally {
      colorLabels.q();
      centroids.q();
      stats.q();
      labels.q();
    }
  }

  public static BestRegion findBestRegion(
      final Mat paperSafe,
      final Mat predictedSafe,
      final Mat accentSafe,
      final Mat paperBase,
      final Mat lightBase,
      final boolean includePixels) {
    final Mat labels = new Mat();
    final Mat stats = new Mat();
    final Mat centroids = new Mat();
    final Mat bestPaperOnly = Mat.x(predictedSafe.r(), predictedSafe.d(), CvType.U8);
    int candidateCount = 0;
    int bestLabel = -1;
    int bestArea = 0;
    int bestPaperCross = 0;
    int bestAccentCross = 0;
    int bestPredCross = 0;
    int strictAccepted = 0;
    int ambiguousRejected = 0;
    int ambiguousPixels = 0;
    try {
      final int count = Imgproc.f(paperSafe, labels, stats, centroids);
      for (int i = 1; i < count; ++i) {
        final int x = (int) stats.l(i, 0)[0];
        final int y = (int) stats.l(i, 1)[0];
        final int w = (int) stats.l(i, 2)[0];
        final int h = (int) stats.l(i, 3)[0];
        if (w <= 0 || h <= 0) {
          continue;
        }
        final Rect2 rect = new Rect2(x, y, w, h);
        final Mat labelRoi = labels.u(rect);
        final Mat comp = new Mat();
        try {
          Core.e(labelRoi, new Scalar((double) i), comp, 0);
          // Each count is taken against a different mask: paperCross against accentSafe,
          // accentCross against paperBase, and predCross against lightBase.
          final int paperCross = countMaskedPixels(comp, accentSafe, rect);
          final int accentCross = countMaskedPixels(comp, paperBase, rect);
          final int predCross = countMaskedPixels(comp, lightBase, rect);
          // A component becomes a candidate only if it touches all three masks.
          if (paperCross <= 0 || accentCross <= 0 || predCross <= 0) {
            continue;
          }
          ++candidateCount;
          final int totalCross = paperCross + accentCross + predCross;
          // A component is ambiguous when predCross is more than 1.5 times paperCross, or larger
          // than accentCross. The products are taken in long so large counts can't overflow int.
          // For example, with paperCross 10, predCross 16 gives 32 > 30 and is rejected, while
          // predCross 15 gives 30, which is not above 30.
          final boolean ambiguous = predCross * 2L > paperCross * 3L || predCross > accentCross;
          if (ambiguous) {
            ++ambiguousRejected;
            ambiguousPixels += totalCross;
            continue;
          }
          ++strictAccepted;
          // Ranking uses the summed cross counts, not the component's own size. Because the
          // comparison is strict, a tie keeps the earlier label.
          if (totalCross > bestArea) {
            bestArea = totalCross;
            bestLabel = i;
            bestPaperCross = paperCross;
            bestAccentCross = accentCross;
            bestPredCross = predCross;
          }
        } finally {
          comp.q();
          labelRoi.q();
        }
      }
      // bestLabel stays -1 when nothing passes, so bestPaperOnly is returned exactly as it was
      // allocated.
      if (bestLabel > 0) {
        final Mat bestComp = new Mat();
        try {
          Core.e(labels, new Scalar((double) bestLabel), bestComp, 0);
          Core.b(bestComp, predictedSafe, bestPaperOnly);
        } finally {
          bestComp.q();
        }
      }
      return new BestRegion(
          bestPaperOnly,
          Math.max(0, count - 1),
          candidateCount,
          strictAccepted,
          ambiguousRejected,
          ambiguousPixels,
          bestArea,
          bestPaperCross,
          bestAccentCross,
          bestPredCross,
          includePixels ? Core.g(predictedSafe) : 0,
          includePixels ? Core.g(bestPaperOnly) : 0);
    } catch (final Throwable throwable) {
      bestPaperOnly.q();
      throw throwable;
    } finally {
      centroids.q();
      stats.q();
      labels.q();
    }
  }

  public static PaperRegionFrame withFittedPath(final PaperRegionFrame frame, final PathParams path) {
    final float[] current = frame.quad;
    final List currentCorners = current != null ? toCornerList(current) : null;
    // Without a quad, corners or path, the frame is copied with empty arrays and zero timings. If
    // a path exists, its error is still kept.
    if (!frame.hasQuad || currentCorners == null || path == null) {
      return PaperRegionFrame.copy(
          frame,
          new float[0],
          new float[0],
          new float[0],
          0L,
          0L,
          path != null ? path.error : null,
          1581055);
    }
    final float[] warped = warpPoints(path.warpedRects, currentCorners);
    return PaperRegionFrame.copy(
        frame,
        warped,
        Arrays.copyOf(path.warpedRects, path.warpedRects.length),
        Arrays.copyOf(path.confidences, path.confidences.length),
        path.inferenceMs,
        path.totalMs,
        path.error,
        1581055);
  }

  public static ProximityColorFilterResult analyzeRegionsDefault(
      final int mask,
      final List proximityMasks,
      final Mat edge,
      final Mat inside) {
    // Bit 0x10 turns off the fragmentation limit; otherwise it is 2000 color components. No area
    // limit is applied.
    return analyzeRegions(edge, inside, proximityMasks, null, (mask & 0x10) != 0 ? null : 2000);
  }

  public static BestRegion findBestRegionSimple(
      final Mat paperSafe,
      final Mat predictedSafe,
      final Mat accentSafe,
      final Mat paperBase,
      final boolean includePixels) {
    final Mat labels = new Mat();
    final Mat stats = new Mat();
    final Mat centroids = new Mat();
    final Mat bestPaperOnly = Mat.x(paperSafe.r(), paperSafe.d(), CvType.U8);
    int candidateCount = 0;
    int bestLabel = -1;
    int bestArea = 0;
    int bestPaperCross = 0;
    int bestAccentCross = 0;
    int bestPredCross = 0;
    int strictAccepted = 0;
    int ambiguousRejected = 0;
    int ambiguousPixels = 0;
    try {
      final int count = Imgproc.f(paperSafe, labels, stats, centroids);
      for (int i = 1; i < count; ++i) {
        final int x = (int) stats.l(i, 0)[0];
        final int y = (int) stats.l(i, 1)[0];
        final int w = (int) stats.l(i, 2)[0];
        final int h = (int) stats.l(i, 3)[0];
        final int area = (int) stats.l(i, 4)[0];
        // This variant also reads column 4 of stats. It uses that value to skip components, to
        // rank them, and to total the ambiguous pixels.
        if (w <= 0 || h <= 0 || area <= 0) {
          continue;
        }
        final Rect2 rect = new Rect2(x, y, w, h);
        final Mat labelRoi = labels.u(rect);
        final Mat comp = new Mat();
        try {
          Core.e(labelRoi, new Scalar((double) i), comp, 0);
          final int paperCross = countMaskedPixels(comp, predictedSafe, rect);
          final int accentCross = countMaskedPixels(comp, accentSafe, rect);
          final int predCross = countMaskedPixels(comp, paperBase, rect);
          if (paperCross <= 0 || accentCross <= 0 || predCross <= 0) {
            continue;
          }
          ++candidateCount;
          // This is the same ambiguity rule as in findBestRegion, for example paperCross 10 with
          // predCross 16 is rejected. Here the counts come from predictedSafe, accentSafe and
          // paperBase.
          final boolean ambiguous = predCross * 2L > paperCross * 3L || predCross > accentCross;
          if (ambiguous) {
            ++ambiguousRejected;
            ambiguousPixels += area;
            continue;
          }
          ++strictAccepted;
          if (area > bestArea) {
            bestArea = area;
            bestLabel = i;
            bestPaperCross = paperCross;
            bestAccentCross = accentCross;
            bestPredCross = predCross;
          }
        } finally {
          comp.q();
          labelRoi.q();
        }
      }
      if (bestLabel > 0) {
        Core.e(labels, new Scalar((double) bestLabel), bestPaperOnly, 0);
      }
      return new BestRegion(
          bestPaperOnly,
          Math.max(0, count - 1),
          candidateCount,
          strictAccepted,
          ambiguousRejected,
          ambiguousPixels,
          bestArea,
          bestPaperCross,
          bestAccentCross,
          bestPredCross,
          includePixels ? Core.g(paperSafe) : 0,
          includePixels ? Core.g(bestPaperOnly) : 0);
    } catch (final Throwable throwable) {
      bestPaperOnly.q();
      throw throwable;
    } finally {
      centroids.q();
      stats.q();
      labels.q();
    }
  }

  /**
   * The line is a·x + b·y + c = 0. Candidate points are its hits on the edges x = 0 and x =
   * width-1 and on y = 0 and y = height-1, each kept only inside [0, width) × [0, height).
   */
  public static List clipLineToRect(final Line line, final int width, final int height) {
    final double c = line.coefficientC;
    final double a = line.coefficientA;
    final double b = line.coefficientB;
    final List points = new ArrayList();
    for (final Number number : (List<Number>) Lists.listOf(new Double[] {0.0, (double) (width - 1)})) {
      final double x = number.doubleValue();
      // The 1e-6 check avoids dividing by a near-zero coefficient. A line with b ≈ 0 has no
      // defined y on the vertical edges, and one with a ≈ 0 has no defined x on the horizontal
      // edges.
      if (Math.abs(b) > 1.0E-6) {
        final double y = (-a * x - c) / b;
        if (y >= 0.0 && y < height) {
          points.add(new Point(x, y));
        }
      }
    }
    for (final Number number : (List<Number>) Lists.listOf(new Double[] {0.0, (double) (height - 1)})) {
      final double y = number.doubleValue();
      if (Math.abs(a) > 1.0E-6) {
        final double x = (-b * y - c) / a;
        if (x >= 0.0 && x < width) {
          points.add(new Point(x, y));
        }
      }
    }
    final Set seen = new HashSet();
    final List unique = new ArrayList();
    for (final Object obj : points) {
      final Point point = (Point) obj;
      // A line through a corner is found on two edges, so points are merged on coordinates rounded
      // to 0.1. Math.rint rounds half to even, so 3.25 becomes 3.2.
      final String key =
          String.valueOf(Math.rint(point.x * 10.0) / 10.0) + "," + String.valueOf(Math.rint(point.y * 10.0) / 10.0);
      if (seen.add(key)) {
        unique.add(obj);
      }
    }
    // The list can hold fewer than two points when the line misses the rectangle.
    return Iterables.take(2, unique);
  }

  public static LineFit fitRobustLine(
      final List points,
      final List weights,
      final CaliperParams settings) {
    double huber = settings.huberDelta;
    // Fewer than two points gives no line, and every point is returned.
    if (points.size() < 2) {
      return new LineFit(null, points);
    }
    final List baseWeights;
    // Caller weights are used only when there is one per point; otherwise every weight is 1.0.
    if (weights.size() == points.size()) {
      baseWeights = weights;
    } else {
      final int size = points.size();
      baseWeights = new ArrayList(size);
      for (int i = 0; i < size; ++i) {
        baseWeights.add(1.0);
      }
    }
    Line current = fitWeightedLine(points, baseWeights);
    if (current == null) {
      return new LineFit(null, points);
    }
    List inliers = points;
    int iteration = 0;
    // Reweight by residual (Huber-style) and refit a fixed number of times
    while (iteration < 12) {
      final List residuals = new ArrayList(CollectionUtils2.collectionSizeOrDefault(points));
      for (final Object obj : points) {
        final LinePoint point = (LinePoint) obj;
        residuals.add(Math.abs(current.coefficientA * point.x + current.coefficientB * point.y + current.coefficientC));
      }
      final List robustWeights = new ArrayList(CollectionUtils2.collectionSizeOrDefault(residuals));
      int index = 0;
      for (final Object obj : residuals) {
        final double residual = Math.abs(((Number) obj).doubleValue());
        // Huber factor: 1 within huberDelta, huberDelta / residual beyond it. For example, delta 2
        // and residual 8 give 0.25. The 1e-6 floor keeps the division finite.
        final double factor = residual <= huber ? 1.0 : huber / Math.max(residual, 1.0E-6);
        robustWeights.add(((Number) baseWeights.get(index)).doubleValue() * factor);
        ++index;
      }
      final Line next = fitWeightedLine(points, robustWeights);
      if (next == null) {
        break;
      }
      inliers = new ArrayList();
      int pointIndex = 0;
      for (final Object obj : points) {
        // Inliers are judged against the line before this refit, within 1.5 × huberDelta.
        if (((Number) residuals.get(pointIndex)).doubleValue() <= 1.5 * huber) {
          inliers.add(obj);
        }
        ++pointIndex;
      }
      current = next;
      ++iteration;
    }
    return new LineFit(current, inliers);
  }
}
