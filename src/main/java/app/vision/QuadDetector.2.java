package app.vision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import logging.AppLog;
import scoring.ScoreComparator;
import sorting.ProjectionFn;

/**
 * Edge detector using 1D DoG caliper profiles taken perpendicular to a line region.
 */
public final class QuadDetector {

  public static final LinkedHashMap KERNEL_CACHE;

  /** Number of samples taken along each caliper profile. */
  private static final int PROFILE_SAMPLES = 60;
  /**
   * These are fractions of referenceLength for the stripe-test windows, floored at 4 and 12 px
   * where they are used.
   */
  private static final double THINLINE_SEMANTIC_NARROW_EXTENSION_FRACTION = 0.025;
  private static final double THINLINE_SEMANTIC_WIDE_EXTENSION_FRACTION = 0.05;

  public static MeasuredCalipers detectEdges(
      GrayImageBuffer gray,
      LineCaliperRoi roi,
      CaliperParams params,
      double referenceLength,
      CaliperProfileCollector collector,
      List<double[]> cachedKernels,
      boolean detailed) {
    Vec lineDir = roi.getUnitDirection();
    // ux/uy, and nx/ny and xCenter/yCenter below, each hold the other axis's component (ux is the
    // y part of the direction). Both sampling loops combine them so that the first coordinate
    // passed to sampleBilinear is always built from x components. Change them only together.
    double ux = lineDir.y;
    double uy = lineDir.x;
    Vec direction = roi.getUnitDirection();
    Vec normal = new Vec(-direction.y, direction.x);
    Vec start = roi.start;
    Vec end = roi.end;
    Vec toMidpoint = start.plus(end).scale(0.5).minus(roi.center);
    // Point the normal from the region center towards the segment midpoint.
    if (normal.y * toMidpoint.y + normal.x * toMidpoint.x < 0.0) {
      // After this flip, positive profile distances point away from the region center and negative
      // ones towards it. outward and inward are measured on those two sides.
      normal = normal.scale(-1.0);
    }
    double nx = normal.y;
    double ny = normal.x;
    double roiLength = roi.getLength();
    g9.q_2 empty = g9.q_2.o;
    // A segment shorter than 1e-3 returns eight empty lists, without sampling or touching the
    // collector.
    if (roiLength < 1e-3) {
      return new MeasuredCalipers(empty, empty, empty, empty, empty, empty, empty, empty);
    }
    List<Number> samplePositions = params.samplePositions(roi.getLength());

    double outward = params.length2Outward;
    double inward = params.length2Inward;
    List sigmas = params.sigmas;
    boolean failBlackToWhite = params.outsideToInsideDarkToLight;
    double thresh = params.threshold;
    double halfWidth = params.profileHalfWidth;

    ArrayList<Vec> gateHits = new ArrayList<>();
    ArrayList<Double> gateStrengths = new ArrayList<>();
    ArrayList<Double> gatePositions = new ArrayList<>();
    ArrayList profileBoxes = new ArrayList<>();
    ArrayList<Double> pointSignedDistances = new ArrayList<>();
    ArrayList<Boolean> pointAccepted = new ArrayList<>();
    ArrayList<Vec> allCandidateHits = new ArrayList<>();
    ArrayList<Vec> stripeRejectedHits = new ArrayList<>();
    ArrayList<Vec> persistenceRejectedHits = new ArrayList<>();
    // halfWidth is rounded with Math.rint (half to even), and never gives fewer than 1 lateral
    // sample per side. halfWidth 2.4 gives 5 samples across, so 300 per profile; halfWidth 0.3
    // still gives 3, so 180.
    int samplesPerPoint = (Math.max((int) Math.rint(halfWidth), 1) * 2 + 1) * PROFILE_SAMPLES;

    if (collector != null) {
      int profileCount = samplePositions.size();
      collector.caliperProfiles += profileCount;
      // This is counted for every position before any sampling, so the tally stands even if the
      // call later returns null.
      collector.bilinearSamplePoints = (long) profileCount * samplesPerPoint + collector.bilinearSamplePoints;
    }

    for (Number fractionObj : samplePositions) {
      double fraction = fractionObj.doubleValue();
      double step = 1.0;
      // Fraction 0 lies at start and 1 at end. The profile center is then moved by centerInset
      // towards the region center, so distance 0 is offset from the segment by that amount.
      Vec center = start.scale(1.0 - fraction).plus(end.scale(fraction)).minus(normal.scale(params.centerInset));
      Vec along = lineDir;
      double xCenter = center.y;
      double yCenter = center.x;
      if (detailed) {
        // The drawn box is at least 1 px long along the line, even for halfWidth below 0.5. Across
        // the line it spans from inward to outward.
        double halfProfileLength = Math.max(halfWidth, 0.5);
        Vec along2 = along.scale(halfProfileLength);
        profileBoxes.add(g9.j_2.M(new Vec[] {
            center.minus(along2).minus(normal.scale(inward)),
            center.plus(along2).minus(normal.scale(inward)),
            center.plus(along2).plus(normal.scale(outward)),
            center.minus(along2).plus(normal.scale(outward))}));
      }
      Long stageStart = collector != null ? Long.valueOf(System.nanoTime()) : null;
      Double zero = 0.0;
      int lateralSamples = Math.max((int) Math.rint(halfWidth), 1);
      int kernelSize = 2 * lateralSamples + 1;
      ArrayList<Double> distances = new ArrayList<>(PROFILE_SAMPLES);
      for (int i = 0; i < PROFILE_SAMPLES; i++) {
        distances.add(zero);
      }
      ArrayList<Double> intensities = new ArrayList<>(PROFILE_SAMPLES);
      for (int i = 0; i < PROFILE_SAMPLES; i++) {
        intensities.add(zero);
      }
      double[] laterals = new double[kernelSize];
      for (int k = 0; k < PROFILE_SAMPLES; k++) {
        // tt runs from 0 to 1 inclusive over 60 samples. With the fail convention the profile runs
        // from +outward down to -inward, so step is negative. For example, outward 20 and inward
        // 39 give step 1.0 in pass mode and -1.0 in fail mode.
        double tt = (double) k / (PROFILE_SAMPLES - 1);
        double t = failBlackToWhite
            ? outward - (outward + inward) * tt
            : -inward + (outward + inward) * tt;
        distances.set(k, t);
        double xb = xCenter + t * nx;
        double yb = yCenter + t * ny;
        for (int i = -lateralSamples; i <= lateralSamples; i++) {
          double xi = xb + i * ux;
          double yi = yb + i * uy;
          laterals[i + lateralSamples] = sampleBilinear(gray, yi, xi);
        }
        intensities.set(k, trimmedMeanArray(laterals));
      }
      if (collector != null) {
        collector.addStageTime("profile_sampling", stageStart);
      }
      Long dogStart = collector != null ? Long.valueOf(System.nanoTime()) : null;
      DetectedEdge selected;
      if (params.thinLineSafePaperEdge) {
        Iterable thinLineCandidates;
        // The thin-line path only handles the pass convention. With failBlackToWhite set, every
        // position yields no candidate and so no hit. intensities always holds PROFILE_SAMPLES
        // values here, so the size test passes.
        if (intensities.size() >= 7 && !failBlackToWhite) {
          if (distances.size() > 1) {
            step = distances.get(1) - distances.get(0);
          }
          // Candidates must lie strictly more than 2.5 steps inside both profile ends. With step
          // 1.0, inward 39 and outward 20 that is (-36.5, 17.5). Refined positions are checked
          // against the same bounds.
          double margin = Math.abs(step) * 2.5;
          v9.a_2 indices = g9.j_2.L(distances);
          ArrayList<Object> insideIndices = new ArrayList<>();
          Iterator indexIterator = indices.iterator();
          while (indexIterator.hasNext()) {
            Object index = indexIterator.next();
            int i = ((Number) index).intValue();
            if (distances.get(i) > -inward + margin && distances.get(i) < outward - margin) {
              insideIndices.add(index);
            }
          }
          Set allowedIndices = g9.i_2.k0(insideIndices);
          if (!allowedIndices.isEmpty()) {
            // If the kernel count and sigma count differ, the whole call returns null rather than
            // an empty result, so callers must handle null. Collector counts already added are
            // kept.
            if (cachedKernels.size() != sigmas.size()) {
              AppLog.warn("DoG kernel cache does not match configured sigmas");
              return null;
            }
            ArrayList<DetectedEdge> detected = new ArrayList<>();
            int n = intensities.size();
            double[] response = new double[n];
            int kernelCount = sigmas.size();
            for (int s = 0; s < kernelCount; s++) {
              convolveSeries(intensities, cachedKernels.get(s), response);
              int last = n - 2;
              // Only indices 2 to n-3 are examined, so i-1 and i+1 are always in range.
              for (int i = 2; i < last; i++) {
                double value = response[i];
                double edgeStrength = -value;
                // Light-to-dark crossings show up as local minima of the response.
                boolean localMinimum = value < response[i - 1] && value < response[i + 1];
                // The threshold is inclusive: a strength equal to thresh is kept.
                if (allowedIndices.contains(i) && localMinimum && !(edgeStrength < thresh)) {
                  double refined = refineEdgePosition(distances, response, i);
                  if (!(refined <= -inward + margin) && !(refined >= outward - margin)) {
                    detected.add(new DetectedEdge(Double.valueOf(refined), edgeStrength));
                  }
                }
              }
            }
            if (detected.isEmpty()) {
              thinLineCandidates = empty;
            } else {
              // Merge nearby detections from all scales, keeping the strongest of each cluster.
              double clusterTolerancePx = Math.max(Math.abs(step) * 1.25, 1.5);
              List sortedByDistance = g9.i_2.e0(detected, new ProjectionFn(7));
              ArrayList<DetectedEdge> bestCandidates = new ArrayList<>();
              thinLineCandidates = bestCandidates;
              ArrayList<DetectedEdge> currentCluster = new ArrayList<>();
              for (DetectedEdge edge : (List<DetectedEdge>) sortedByDistance) {
                DetectedEdge previous = currentCluster.isEmpty() ? null : currentCluster.get(currentCluster.size() - 1);
                Double previousValue = previous != null ? previous.distance : null;
                Double currentValue = edge.distance;
                // Each detection is linked to the last member added, so a chain of detections each
                // within tolerance of its neighbour forms one cluster, even if its ends are
                // further apart. On equal strength the earlier member is kept.
                if (!currentCluster.isEmpty()
                    && previousValue != null
                    && currentValue != null
                    && Math.abs(currentValue - previousValue) > clusterTolerancePx) {
                  DetectedEdge strongest = null;
                  for (DetectedEdge member : currentCluster) {
                    if (strongest == null || Double.compare(strongest.strength, member.strength) < 0) {
                      strongest = member;
                    }
                  }
                  bestCandidates.add(strongest);
                  currentCluster = new ArrayList<>();
                }
                currentCluster.add(edge);
              }
              if (!currentCluster.isEmpty()) {
                DetectedEdge strongest = null;
                for (DetectedEdge member : currentCluster) {
                  if (strongest == null || Double.compare(strongest.strength, member.strength) < 0) {
                    strongest = member;
                  }
                }
                bestCandidates.add(strongest);
              }
            }
          } else {
            thinLineCandidates = empty;
          }
        } else {
          thinLineCandidates = empty;
        }

        // Candidates are tried in this order, and the first that passes both checks is taken. When
        // several would pass, this order decides the pick, not strength alone.
        List sortedCandidates = g9.i_2.e0(thinLineCandidates, new ProjectionFn(9));
        SemanticEdgeSelection semanticSelection;
        semantic: {
          if (sortedCandidates.isEmpty()) {
            semanticSelection = new SemanticEdgeSelection(null, empty, empty, empty, 0);
          } else {
            // The floors keep short references usable: referenceLength 100 gives 4 and 12 px, and
            // 400 gives 10 and 20 px.
            double narrowExtensionPx = Math.max(4.0, THINLINE_SEMANTIC_NARROW_EXTENSION_FRACTION * referenceLength);
            double wideExtensionPx = Math.max(12.0, THINLINE_SEMANTIC_WIDE_EXTENSION_FRACTION * referenceLength);
            ArrayList<DetectedEdge> stripeRejected = new ArrayList<>();
            ArrayList<DetectedEdge> persistenceRejected = new ArrayList<>();
            int highResolutionSamplePoints = 0;
            candidateLoop:
            for (DetectedEdge edge : (List<DetectedEdge>) sortedCandidates) {
              Double signedDistance = edge.distance;
              if (signedDistance == null) {
                continue;
              }
              double candidateDistance = signedDistance;
              // The stripe reaches wideExtensionPx before the candidate and narrow plus wide after
              // it, clamped to 1 px inside the profile ends. It always runs in increasing
              // distance.
              double stripeStart = candidateDistance - wideExtensionPx;
              double clampedStart = Math.max(-inward + 1.0, stripeStart);
              double narrowEnd = candidateDistance + narrowExtensionPx;
              double clampedEnd = Math.min(outward - 1.0, narrowEnd + wideExtensionPx);
              DenseProfile stripe;
              // When clamping empties the range, every band below has fewer than 6 values and the
              // candidate ends up persistence-rejected.
              if (clampedEnd <= clampedStart) {
                stripe = new DenseProfile(new double[0], new double[0], 0);
              } else {
                // Resample the profile at one pixel spacing around the candidate.
                int stripeLateral = Math.max((int) Math.rint(halfWidth), 1);
                int stripeKernelSize = stripeLateral * 2 + 1;
                // The stripe takes one sample per pixel plus the start, at least 2, with the last
                // clamped to clampedEnd. For example, start -10.3 and end 21.9 give 33 samples,
                // the last at 21.7.
                int count = Math.max((int) Math.floor(clampedEnd - clampedStart) + 1, 2);
                double[] stripeDistances = new double[count];
                double[] stripeValues = new double[count];
                double[] stripeLaterals = new double[stripeKernelSize];
                for (int j = 0; j < count; j++) {
                  double distance = Math.min(clampedStart + j, clampedEnd);
                  stripeDistances[j] = distance;
                  double xb = ny * distance + yCenter;
                  double yb = distance * nx + xCenter;
                  for (int i = -stripeLateral; i <= stripeLateral; i++) {
                    stripeLaterals[i + stripeLateral] = sampleBilinear(gray, uy * i + xb, ux * i + yb);
                  }
                  stripeValues[j] = trimmedMeanArray(stripeLaterals);
                }
                stripe = new DenseProfile(stripeDistances, stripeValues, stripeKernelSize);
              }
              double[] values = stripe.values;
              // Each stripe costs its length times its lateral width in bilinear samples. The
              // total is added to the collector once per position.
              highResolutionSamplePoints = values.length * stripe.transverseSamplesPerPoint + highResolutionSamplePoints;
              // The 2 px just before the candidate are kept out of the bright band.
              double frontEnd = candidateDistance - 2.0;

              // Thin dark stripe: a dip right after the candidate followed by a return to the bright level.
              List before = valuesInRange(stripe, stripeStart, frontEnd);
              if (before.size() >= 6) {
                double level = bandLevel(before);
                // With thresh 10 both levels are level - 15. With thresh 4, lowLevel is level - 8
                // and highLevel is level - 12. highLevel is never above lowLevel.
                double dropThreshold = Math.max(8.0, thresh * 1.5);
                double lowLevel = level - dropThreshold;
                double highLevel = level - Math.max(12.0, dropThreshold);
                int highBefore = 0;
                for (Object sample : before) {
                  if (((Number) sample).doubleValue() >= highLevel && ++highBefore < 0) {
                    g9.j_2.O();
                    throw null;
                  }
                }
                // At least 70% of the before band must be at or above highLevel. The band holds at
                // least 6 values, so the ratio is defined.
                if (!((double) highBefore / before.size() < 0.7)) {
                  double[] sampleDistances = stripe.distances;
                  int sampleCount = sampleDistances.length;
                  boolean sawLow = false;
                  Double leadingSigned = null;
                  // Within [d+1, narrowEnd], a sample at or below lowLevel must come first. A
                  // later sample above lowLevel and at or above highLevel then marks where the
                  // dark stripe ends.
                  for (int j = 0; j < sampleCount; j++) {
                    double sampleSigned = sampleDistances[j];
                    if (sampleSigned < candidateDistance + 1.0 || sampleSigned > narrowEnd) {
                      continue;
                    }
                    double sampleValue = values[j];
                    if (sampleValue <= lowLevel) {
                      sawLow = true;
                      continue;
                    }
                    if (!sawLow || !(sampleValue >= highLevel)) {
                      continue;
                    }
                    leadingSigned = sampleSigned;
                    break;
                  }
                  if (leadingSigned != null) {
                    double tipSigned = leadingSigned;
                    List after = valuesInRange(stripe, tipSigned + 1.0, tipSigned + wideExtensionPx);
                    if (after.size() >= 6) {
                      int highAfter = 0;
                      for (Object sample : after) {
                        if (((Number) sample).doubleValue() >= highLevel && ++highAfter < 0) {
                          g9.j_2.O();
                          throw null;
                        }
                      }
                      // If at least 70% of the following wide band is bright again, the dip was a
                      // thin stripe. The candidate is dropped and never reaches the persistence
                      // check.
                      if ((double) highAfter / after.size() >= 0.7) {
                        stripeRejected.add(edge);
                        continue candidateLoop;
                      }
                    }
                  }
                }
              }

              // Real edge: bright before the candidate, and it stays dark after it.
              List beforeBand = valuesInRange(stripe, stripeStart, frontEnd);
              List afterBand = valuesInRange(stripe, candidateDistance + 2.0, candidateDistance + wideExtensionPx);
              if (beforeBand.size() >= 6 && afterBand.size() >= 6) {
                double beforeLevel = bandLevel(beforeBand);
                double afterLevel = bandLevel(afterBand);
                double dropThreshold = Math.max(8.0, thresh * 1.5);
                // The before band must exceed the after band by at least dropThreshold. Then 70%
                // of the before band must be at or above highLevel, and 70% of the after band at
                // or below lowLevel.
                if (!(beforeLevel - afterLevel < dropThreshold)) {
                  double highLevel = beforeLevel - Math.max(12.0, dropThreshold);
                  double lowLevel = beforeLevel - dropThreshold;
                  int highCount = 0;
                  for (Object sample : beforeBand) {
                    if (((Number) sample).doubleValue() >= highLevel && ++highCount < 0) {
                      g9.j_2.O();
                      throw null;
                    }
                  }
                  double highFraction = (double) highCount / beforeBand.size();
                  int lowCount = 0;
                  for (Object sample : afterBand) {
                    if (((Number) sample).doubleValue() <= lowLevel && ++lowCount < 0) {
                      g9.j_2.O();
                      throw null;
                    }
                  }
                  double lowFraction = (double) lowCount / afterBand.size();
                  if (highFraction >= 0.7 && lowFraction >= 0.7) {
                    semanticSelection = new SemanticEdgeSelection(
                        edge, sortedCandidates, stripeRejected, persistenceRejected, highResolutionSamplePoints);
                    break semantic;
                  }
                }
              }
              // A candidate that fails here is recorded as persistence-rejected, including one
              // whose bands held fewer than 6 values.
              persistenceRejected.add(edge);
            }
            semanticSelection = new SemanticEdgeSelection(
                null, sortedCandidates, stripeRejected, persistenceRejected, highResolutionSamplePoints);
          }
        }
        if (collector != null) {
          collector.bilinearSamplePoints += (long) Math.max(semanticSelection.highResolutionSamplePoints, 0);
        }
        if (detailed) {
          for (DetectedEdge edge : (List<DetectedEdge>) semanticSelection.allCandidates) {
            Double candidateDistance = edge.distance;
            Vec candidate = candidateDistance != null ? center.plus(normal.scale(candidateDistance)) : null;
            if (candidate != null) {
              allCandidateHits.add(candidate);
            }
          }
          for (DetectedEdge edge : (List<DetectedEdge>) semanticSelection.stripeRejected) {
            Double rejectedDistance = edge.distance;
            Vec rejected = rejectedDistance != null ? center.plus(normal.scale(rejectedDistance)) : null;
            if (rejected != null) {
              stripeRejectedHits.add(rejected);
            }
          }
          for (DetectedEdge edge : (List<DetectedEdge>) semanticSelection.persistenceRejected) {
            Double rejectedDistance = edge.distance;
            Vec rejected = rejectedDistance != null ? center.plus(normal.scale(rejectedDistance)) : null;
            if (rejected != null) {
              persistenceRejectedHits.add(rejected);
            }
          }
        }
        selected = semanticSelection.selected;
        if (selected == null) {
          // A null distance with strength 0 marks "no edge". It is rejected at the gate below.
          selected = new DetectedEdge(null, 0.0);
        }
      } else {
        List edges;
        if (intensities.size() >= 7) {
          if (distances.size() > 1) {
            step = distances.get(1) - distances.get(0);
          }
          double margin = Math.abs(step) * 2.5;
          v9.a_2 indices = g9.j_2.L(distances);
          ArrayList<Object> insideIndices = new ArrayList<>();
          Iterator indexIterator = indices.iterator();
          while (indexIterator.hasNext()) {
            Object index = indexIterator.next();
            int i = ((Number) index).intValue();
            if (distances.get(i) > -inward + margin && distances.get(i) < outward - margin) {
              insideIndices.add(index);
            }
          }
          if (!insideIndices.isEmpty()) {
            ArrayList<DetectedEdge> perKernelBest = new ArrayList<>();
            if (cachedKernels.size() != sigmas.size()) {
              AppLog.warn("DoG kernel cache does not match configured sigmas");
              return null;
            }
            int n = intensities.size();
            double[] response = new double[n];
            int kernelCount = sigmas.size();
            for (int s = 0; s < kernelCount; s++) {
              convolveSeries(intensities, cachedKernels.get(s), response);
              v9.a_2 interior = a.a_2.J(2, n - 2);
              ArrayList<Object> extrema = new ArrayList<>();
              Iterator interiorIterator = interior.iterator();
              while (interiorIterator.hasNext()) {
                Object index = interiorIterator.next();
                int i = ((Number) index).intValue();
                // Fail convention looks for maxima of the response, pass convention for minima.
                boolean extremum;
                if (failBlackToWhite) {
                  extremum = response[i] > response[i - 1] && response[i] > response[i + 1];
                } else {
                  extremum = response[i] < response[i - 1] && response[i] < response[i + 1];
                }
                if (insideIndices.contains(i) && extremum && responseStrength(params, response, i) >= thresh) {
                  extrema.add(index);
                }
              }
              ArrayList<Object> peaks = new ArrayList<>(extrema);
              DetectedEdge best;
              pick: {
                List chosen;
                if (peaks.isEmpty()) {
                  // No extremum: fall back to the strongest allowed sample.
                  Integer strongestIndex = null;
                  double strongestValue = 0.0;
                  for (Object candidateIndex : insideIndices) {
                    double value = responseStrength(params, response, ((Number) candidateIndex).intValue());
                    if (strongestIndex == null || Double.compare(strongestValue, value) < 0) {
                      strongestIndex = (Integer) candidateIndex;
                      strongestValue = value;
                    }
                  }
                  chosen = peaks;
                  if (strongestIndex == null) {
                    best = null;
                    break pick;
                  }
                  // The fallback index is used only if it reaches thresh itself. Otherwise chosen
                  // stays empty and this kernel contributes nothing.
                  if (responseStrength(params, response, strongestIndex) >= thresh) {
                    chosen = g9.j_2.N(new Integer[] {strongestIndex});
                  }
                } else {
                  chosen = peaks;
                }
                if (!chosen.isEmpty()) {
                  ScoreComparator byStrength = new ScoreComparator(1, params, response);
                  ScoreComparator order = new ScoreComparator(2, byStrength, distances);
                  // One index is taken from the list ordered by strength and distance. Its refined
                  // position is still subject to the margin bounds.
                  if (chosen.size() > 1) {
                    Collections.sort(chosen, order);
                  }
                  int index = ((Number) g9.i_2.W(chosen)).intValue();
                  double refined = refineEdgePosition(distances, response, index);
                  if (!(refined <= -inward + margin) && !(refined >= outward - margin)) {
                    best = new DetectedEdge(refined, responseStrength(params, response, index));
                  } else {
                    best = null;
                  }
                } else {
                  best = null;
                }
              }
              if (best != null) {
                perKernelBest.add(best);
              }
            }
            // Each kernel contributes at most one edge, and the strongest across kernels wins. On
            // equal strength the earlier kernel is kept.
            if (!perKernelBest.isEmpty()) {
              DetectedEdge strongest = null;
              for (DetectedEdge edge : perKernelBest) {
                if (strongest == null || Double.compare(strongest.strength, edge.strength) < 0) {
                  strongest = edge;
                }
              }
              edges = y.d_2.y(strongest);
            } else {
              edges = empty;
            }
          } else {
            edges = empty;
          }
        } else {
          edges = empty;
        }
        if (edges.isEmpty()) {
          selected = new DetectedEdge(null, 0.0);
        } else {
          DetectedEdge strongest = null;
          for (DetectedEdge edge : (List<DetectedEdge>) edges) {
            if (strongest == null || Double.compare(strongest.strength, edge.strength) < 0) {
              strongest = edge;
            }
          }
          selected = strongest;
          if (selected == null) {
            selected = new DetectedEdge(null, 0.0);
          }
        }
      }
      double strength = selected.strength;
      Double distance = selected.distance;
      if (collector != null) {
        collector.addStageTime("dog_edge_detection", dogStart);
      }
      // A position becomes a hit only if it has a distance and a strength above 0. In detailed
      // mode pointAccepted gets one entry per position, while the gate lists hold only accepted
      // ones, so their indices do not line up.
      if (distance != null && !(strength <= 0.0)) {
        if (detailed) {
          pointAccepted.add(Boolean.TRUE);
        }
        gateHits.add(center.plus(normal.scale(distance)));
        pointSignedDistances.add(distance);
        gateStrengths.add(Double.valueOf(strength));
        gatePositions.add(Double.valueOf(fraction));
      } else if (detailed) {
        pointAccepted.add(Boolean.FALSE);
      }
    }
    Long filterStart = collector != null ? Long.valueOf(System.nanoTime()) : null;
    ArrayList filteredHits;
    ArrayList filteredStrengths;
    ArrayList filteredPositions;
    // With fewer than 4 hits there is no outlier filtering, and the gate lists are returned
    // unchanged.
    if (gateHits.size() >= 4) {
      // Drop hits whose signed distance is far from the median distance.
      double medianDist = median(g9.i_2.d0(pointSignedDistances));
      ArrayList<Double> deviations = new ArrayList<>(g9.k_2.P(pointSignedDistances));
      int distanceCount = pointSignedDistances.size();
      int d = 0;
      while (d < distanceCount) {
        Double sd = pointSignedDistances.get(d);
        d++;
        deviations.add(Double.valueOf(Math.abs(sd - medianDist)));
      }
      // The limit is 2.5 times the median deviation but never under 4 px. A median deviation of 1
      // gives 4 px; a median deviation of 3 gives 7.5 px.
      double maxInlierDeviation = Math.max(median(g9.i_2.d0(deviations)) * 2.5, 4.0);
      filteredHits = new ArrayList<>();
      filteredStrengths = new ArrayList<>();
      filteredPositions = new ArrayList<>();
      int hitCount = gateHits.size();
      for (int i = 0; i < hitCount; i++) {
        double deviation = Math.abs(pointSignedDistances.get(i) - medianDist);
        // The limit is inclusive. Hits, strengths and positions share one index, so they stay
        // parallel.
        if (deviation <= maxInlierDeviation) {
          filteredHits.add(gateHits.get(i));
          filteredStrengths.add(gateStrengths.get(i));
          filteredPositions.add(gatePositions.get(i));
        }
      }
    } else {
      filteredStrengths = gateStrengths;
      filteredPositions = gatePositions;
      filteredHits = gateHits;
    }
    if (collector != null) {
      collector.addStageTime("point_filtering", filterStart);
    }
    return new MeasuredCalipers(
        filteredHits,
        profileBoxes,
        filteredStrengths,
        pointAccepted,
        filteredPositions,
        allCandidateHits,
        stripeRejectedHits,
        persistenceRejectedHits);
  }
}
