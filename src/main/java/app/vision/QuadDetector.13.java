package app.vision;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import opencv.Log2;
import recording.StageRecorder;
import util.ProjectionFn;

public final class QuadDetector {
    public final f9.d_2 logger;
    /**
     * The field is volatile, so a write from one thread is visible to readers on other threads.
     */
    public static volatile boolean ready = false;
    public final int index;
    public List records;

    /**
     * 按"暗到亮为正"的统一语义转换边缘值，同时兼容两种跳变方向。
     */
    public static final double signedValue(CaliperParams params, double[] edgeValues, int maxAbsIdx) {
        // The sign is flipped for the other direction, so a dark-to-light transition is always
        // positive. maxAbsIdx must be a valid index into edgeValues.
        return params.outsideToInsideDarkToLight ? edgeValues[maxAbsIdx] : -edgeValues[maxAbsIdx];
    }

    /**
     * 将缩放后的输入图像复用到预分配缓冲区，避免逐帧重复分配张量内存。
     * <p>处理步骤：</p>
     * <ol>
     *   <li>校验输入分辨率必须为 640x640</li>
     *   <li>使用预分配 RGB Mat 执行颜色空间转换，避免每帧创建新的转换结果 Mat</li>
     *   <li>将图像数据转换为 float 数组，再填充到预分配的 float 缓冲区</li>
     * </ol>
     *
     * @param scaledMat       已缩放到 640x640 的输入 Mat
     * @param frameBuffers  预分配的输入与转换缓冲区
     */
    public static void fillInputBuffer(Mat scaledMat, FrameBuffers frameBuffers) {
        Mat rgbMat = frameBuffers.inputMat;
        // On a size mismatch the method only logs and returns. None of the buffers are written, so
        // they keep whatever they held before.
        if (scaledMat.d() != 640 || scaledMat.r() != 640) {
            Log2.log("落点模型输入必须是640x640，当前为" + scaledMat.d() + "x" + scaledMat.r());
            return;
        }
        FloatBuffer floatBuffer = frameBuffers.inputFloats;
        Mat floatMat = frameBuffers.outputMat;
        float[] floatData = frameBuffers.inputArray;

        Imgproc.g(scaledMat, rgbMat, Imgproc.COLOR_BGR2RGB);
        // 复用已分配的 Mat，避免逐帧创建 Mat。
        rgbMat.e(floatMat, ja.a_2.d);
        // 拷贝可能只填充一部分，必须检查返回的字节数。
        int copiedBytes = floatMat.j(0, floatData);
        // Each float is 4 bytes. For example, an array of 1,228,800 floats expects 4,915,200
        // bytes.
        int expectedBytes = floatData.length * Float.BYTES;
        if (copiedBytes != expectedBytes) {
            throw new IllegalStateException(
                    "落点模型RGB数据复制不完整：应有" + expectedBytes + "字节，实际为" + copiedBytes + "字节"
            );
        }
        // 写入预分配的 float 缓冲区，并把底层缓冲区重置到起始位置。
        ((Buffer) floatBuffer).position(0);
        floatBuffer.put(floatData);
        ((Buffer) frameBuffers.inputBuffer).rewind();
    }

    /**
     * 按点权重求加权中心与主方向拟合直线，返回单位化的 ax + by + c = 0 系数。
     */
    public static Line fitEllipse(List<Vec> points, List<Double> pointWeights) {
        if (points.size() < 2) {
            return null;
        } else {
            int size = points.size();
            double weightSum = 0.0;
            double centerX = 0.0;
            double centerY = 0.0;
            for (int i = 0; i < size; i++) {
                // Weights below 0.001, including zero or negative ones, are raised to 0.001, so
                // every point still contributes. pointWeights must hold at least as many entries
                // as points.
                double pointWeight = Math.max(pointWeights.get(i), 0.001);
                weightSum += pointWeight;
                centerX += points.get(i).x * pointWeight;
                centerY += points.get(i).y * pointWeight;
            }
            if (weightSum <= 0.0) {
                return null;
            } else {
                centerX /= weightSum;
                centerY /= weightSum;
                double xx = 0.0;
                double xy = 0.0;
                double yy = 0.0;
                int n3 = points.size();
                for (int i = 0; i < n3; i++) {
                    double pointWeight = Math.max(pointWeights.get(i), 0.001);
                    double w = pointWeight / weightSum;
                    double dx = points.get(i).x - centerX;
                    double dy = points.get(i).y - centerY;
                    xx += dx * dx * w;
                    xy += dx * dy * w;
                    yy += dy * dy * w;
                }
                // This is the principal axis angle of the weighted covariance. For points on y =
                // x, xx = yy = xy, so atan2(2xy, 0) = pi/2 and theta = pi/4, which is 45 degrees.
                double theta = 0.5 * Math.atan2(2.0 * xy, xx - yy);
                double v0x = Math.cos(theta);
                double v0y = Math.sin(theta);
                double p1x = centerX + v0x * 100.0;
                double p1y = centerY + v0y * 100.0;
                // (a, b) is the direction rotated by 90 degrees and scaled by 100. Dividing by len
                // makes it a unit normal, so ax + by + c is the signed distance to the line. c is
                // chosen so that the weighted center lies on the line.
                double a = centerY - p1y;
                double b = p1x - centerX;
                double c = centerX * p1y - p1x * centerY;
                double len = Math.hypot(a, b);
                if (len < 1.0E-6) {
                    return new Line(0.0, 0.0, 0.0);
                } else {
                    return new Line(a / len, b / len, c / len);
                }
            }
        }
    }

    /**
     * 用局部对数梯度最大值的抛物线顶点，估计边缘位置的亚像素偏移。
     */
    public static double refineEdgePosition(ArrayList<Double> positions, double[] gradientProfile, int maxAbsIdx) {
        // The step is taken from the first two positions, so positions must be evenly spaced for
        // offset * step to be in the same units. With a single position the step falls back to
        // 1.0.
        double step = positions.size() > 1 ? positions.get(1) - positions.get(0) : 1.0;
        // The first and last samples have no neighbour on both sides, so they return the raw
        // sample position without refinement.
        if (maxAbsIdx <= 0 || maxAbsIdx >= gradientProfile.length - 1) {
            return positions.get(maxAbsIdx);
        } else {
            double gm = Math.abs(gradientProfile[maxAbsIdx - 1]);
            double g0 = Math.abs(gradientProfile[maxAbsIdx]);
            double gp = Math.abs(gradientProfile[maxAbsIdx + 1]);
            double localMax = Math.max(gm, Math.max(g0, gp));
            if (localMax < 1e-6) {
                return positions.get(maxAbsIdx);
            }
            // The 1e-6 term keeps log finite when a neighbour magnitude is zero.
            double lm = Math.log(gm + 1e-6);
            double l0 = Math.log(g0 + 1e-6);
            double lp = Math.log(gp + 1e-6);
            double denom = (lm - 2.0 * l0 + lp);
            if (Math.abs(denom) < 1e-9) {
                return positions.get(maxAbsIdx);
            }
            // This is the vertex of a parabola through (-1, lm), (0, l0) and (1, lp). Fitting it
            // to log magnitudes makes a Gaussian-shaped peak exact. For example, with gradient
            // magnitudes 1, 2 and 1.5: lm=0, l0=0.693 and lp=0.405, so denom is -0.981 and the
            // offset is +0.206, which moves toward the larger neighbour.
            double offset = 0.5 * (lm - lp) / denom;
            offset = a.a_2.l(offset, -0.5, 0.5);
            return positions.get(maxAbsIdx) + offset * step;
        }
    }

    /**
     * 仅在有效像素的包围框（向外扩展一定边距）内处理，框外结果保持为零。
     */
    public static Mat blurWithinBounds(Mat alphaMat, double blurSigma) {
        ja.f_2 validBounds = null;

        if (!alphaMat.h() && alphaMat.r() > 0 && alphaMat.d() > 0) {
            Mat colSumMat = new Mat();
            Mat rowSumMat = new Mat();
            try {
                Core.q(alphaMat, colSumMat, 0);
                Core.q(alphaMat, rowSumMat, 1);
                byte[] colSum = new byte[alphaMat.d()];
                byte[] rowSum = new byte[alphaMat.r()];
                colSumMat.i(0, colSum);
                rowSumMat.i(0, rowSum);
                int minX = -1;
                int maxX = -1;
                int minY = -1;
                int maxY = -1;

                for (int i = 0; i < colSum.length; ++i) {
                    if (colSum[i] != 0) {
                        minX = i;
                        break;
                    }
                }
                for (int i = colSum.length - 1; i >= 0; --i) {
                    if (colSum[i] != 0) {
                        maxX = i;
                        break;
                    }
                }
                for (int i = 0; i < rowSum.length; ++i) {
                    if (rowSum[i] != 0) {
                        minY = i;
                        break;
                    }
                }
                for (int i = rowSum.length - 1; i >= 0; --i) {
                    if (rowSum[i] != 0) {
                        maxY = i;
                        break;
                    }
                }
                // All four indices are found only when some entry is nonzero. Otherwise
                // validBounds stays null and the blur step below is skipped.
                if (minX >= 0 && maxX >= minX && minY >= 0 && maxY >= minY) {
                    // Bounds are inclusive. For example, minX=10 and maxX=19 give a width of 10.
                    validBounds = new ja.f_2(minX, minY, maxX - minX + 1, maxY - minY + 1);
                }
            } finally {
                // Both temporary Mats are handled in finally, so this also happens when the calls
                // above throw.
                rowSumMat.q();
                colSumMat.q();
            }
        }
        // 遮罩空或边界无效时直接返回空结果，避免无意义卷积
        Mat blurred = Mat.x(alphaMat.r(), alphaMat.d(), ja.a_2.a);
        if (!alphaMat.h() && validBounds != null && validBounds.c > 0 && validBounds.d > 0) {
            // The box is widened so the blur tail outside the valid pixels is kept. For example,
            // sigma 2.3 gives a padding of 5.
            int padding = (int) Math.ceil(blurSigma) + 2;
            // The widened box is clipped to the matrix on every side.
            int x0 = Math.max(0, validBounds.a - padding);
            int y0 = Math.max(0, validBounds.b - padding);
            int x1 = Math.min(alphaMat.d(), validBounds.a + validBounds.c + padding);
            int y1 = Math.min(alphaMat.r(), validBounds.b + validBounds.d + padding);
            ja.f_2 roi = new ja.f_2(x0, y0, x1 - x0, y1 - y0);
            Mat alphaRoi = alphaMat.u(roi);
            Mat alphaF32 = new Mat();
            Mat blurredF32 = new Mat();
            Mat blurredTemp = new Mat();
            Mat blurredRoi = blurred.u(roi);
            try {
                Core.c(alphaRoi, alphaF32);
                Imgproc.j(alphaF32, blurredF32, 0);
                Core.e(blurredF32, new ja.h_2(blurSigma), blurredTemp, 4);
                blurredTemp.f(blurredRoi);
            } finally {
                blurredRoi.q();
                blurredTemp.q();
                blurredF32.q();
                alphaF32.q();
                alphaRoi.q();
            }
        }
        return blurred;
    }

    /**
     * 将颜色英文主键统一转为中文展示名称。
     */
    public static String localizeColorName(String key) {
        // The hash only narrows the choice, and equals still confirms the key. Unknown keys are
        // returned unchanged. A null key throws NullPointerException.
        int hash = key.hashCode();
        if (hash != -734239628) {
            if (hash != 112785) {
                if (hash == 3027034 && key.equals("blue")) {
                    return "蓝色";
                }
            } else if (key.equals("red")) {
                return "红色";
            }
        } else if (key.equals("yellow")) {
            return "黄色";
        }

        return key;
    }

    /**
     * 从全尺寸图像中心截取最大正方形区域。
     */
    public static Mat centerSquareCrop(Mat mat) {
        int side = Math.min(mat.d(), mat.r());
        if (side > 0 && (mat.d() != side || mat.r() != side)) {
            // If one side is 1920 and the other 1080, side is 1080 and the offset along the longer
            // side is (1920 - 1080) / 2 = 420. Odd differences round down, so the extra pixel
            // stays on the far edge.
            int xOffset = (mat.d() - side) / 2;
            int yOffset = (mat.r() - side) / 2;
            Mat roi = mat.u(new ja.f_2(xOffset, yOffset, side, side));
            try {
                // The copy owns its data, so the returned Mat stays valid after roi is released
                // below.
                Mat cropped = roi.clone();
                return cropped;
            } finally {
                roi.q();
            }
        } else {
            // When the input is already square, or a side is zero, the same Mat object is returned
            // rather than a copy. The caller must not release it twice.
            return mat;
        }
    }

    /**
     * 按 0 到 1 的比例格式化为百分比字符串。
     */
    public static String formatPercent(double value) {
        // For example, 0.1234 becomes "12.34%".
        return String.format(Locale.US, "%.2f%%", a.a_2.l(value, 0.0, 1.0) * 100);
    }

    /**
     * 将最终拟合方法字段映射为中文说明。
     */
    public static String localizeMethodName(String method) {
        if (s9.h_2.a(method, "legacy-component-mat")) {
            return "逐组件Mat实现";
        } else {
            return s9.h_2.a(method, "component-mat") ? "组件Mat实现" : method;
        }
    }

    /**
     * 计算 y 值跨度与 x 值跨度之比，结果限制在 0 到 1 之间。
     */
    public static double computeFillRatio(List<Double> yVals, List<Double> xPositions) {
        if (yVals.size() < 2 || xPositions.size() < 2) {
            return 0.0;
        }
        Double minX = g9.i_2.b0(xPositions);
        if (minX == null) {
            return 0.0;
        }
        Double maxX = g9.i_2.a0(xPositions);
        if (maxX == null) {
            return 0.0;
        }
        // A zero or near-zero x span returns 0 instead of dividing. For example, a y span of 30
        // over an x span of 100 gives 0.3.
        double xRange = maxX - minX;
        if (xRange <= 1.0E-9) {
            return 0.0;
        }
        Double minY = g9.i_2.b0(yVals);
        if (minY == null) {
            return 0.0;
        }
        Double maxY = g9.i_2.a0(yVals);
        if (maxY == null) {
            return 0.0;
        }
        return a.a_2.l((maxY - minY) / xRange, 0.0, 1.0);
    }

    /**
     * 沿上、右、下、左四个方向各构造一个检测区域，以方向名为键按顺序返回。
     */
    public static LinkedHashMap buildSideRois(ja.g_2 ellipse) {
        f9.b_2[] pairs = new f9.b_2[4];
        ja.i_2 axes = ellipse.b;
        // All four boxes use the larger axis, so they share one size. The angles 0, 90, 180 and
        // 270 correspond to top, right, bottom and left.
        double maxAxis = Math.max(axes.a, axes.b);
        LineCaliperRoi top = toRotatedBox(ellipse, 0.0, maxAxis, "top");
        pairs[0] = new f9.b_2("top", top);
        LineCaliperRoi right = toRotatedBox(ellipse, 90.0, maxAxis, "right");
        pairs[1] = new f9.b_2("right", right);
        LineCaliperRoi bottom = toRotatedBox(ellipse, 180.0, maxAxis, "bottom");
        pairs[2] = new f9.b_2("bottom", bottom);
        LineCaliperRoi left = toRotatedBox(ellipse, 270.0, maxAxis, "left");
        pairs[3] = new f9.b_2("left", left);
        return g9.t_2.M(pairs);
    }

    /**
     * 把拟合结果整理为质量摘要，各项比例换算为百分数。
     */
    public static QualitySummary toQualitySummary(String label, String description, EllipseFitResult result) {
        return new QualitySummary(label, description, result.qualityScore, qualityLevel(result),
                result.areaSimilarity * 100.0, result.boundaryScore * 100.0, result.supportScore * 100.0);
    }

    /**
     * 按给定数值生成全部取默认值的卡尺参数。
     */
    public static CaliperParams defaultCaliperParams(double value) {
        return CaliperParams.withDefaults(CaliperPresets.create(value, false), 0.0, 524287);
    }

    /**
     * 生成椭圆拟合结果的多行中文报告。
     */
    public static List describeFit(String label, EllipseFitResult result) {
        ja.g_2 ellipse = result.ellipse;
        double areaSimilarity = result.areaSimilarity;
        String ellipseLine;
        if (ellipse == null) {
            ellipseLine = label.concat(" 椭圆：未找到");
        } else {
            ja.i_2 axes = ellipse.b;
            ja.e_2 center = ellipse.a;
            // Locale.US keeps the decimal separator a dot regardless of the system locale.
            Locale locale = Locale.US;
            String centerX = String.format(locale, "%.2f", center.a);
            String centerY = String.format(locale, "%.2f", center.b);
            String firstAxis = String.format(locale, "%.2f", axes.a);
            ellipseLine = label + " 椭圆中心=(" + centerX + ", " + centerY + ") / 长短轴=" + firstAxis + "x"
                    + String.format(locale, "%.2f", axes.b) + " / 角度="
                    + String.format(locale, "%.2f", ellipse.c) + "度";
        }
        // The line order is fixed. The formula text in the second line is descriptive and is not
        // computed from the result.
        String[] lines = new String[11];
        Locale locale = Locale.US;
        String scoreLine = label + " 质量分=" + String.format(locale, "%.1f", result.qualityScore) + "/100 ("
                + qualityLevel(result) + ")";
        String ratioLine = "面积=" + formatPercent(areaSimilarity) + " / 边界=" + formatPercent(result.boundaryScore)
                + " / 支撑=" + formatPercent(result.supportScore) + " (" + result.supportedSegments + "/72)";
        String boundaryLine = "边界P90=" + String.format(locale, "%.2f", result.boundaryP90) + "px / 占短半径"
                + formatPercent(result.boundaryP90Ratio);
        String areaLine = label + " 白色面积=" + result.whiteArea + "px / 椭圆面积=" + result.ellipseArea
                + "px / 相交面积=" + result.intersectionArea + "px";
        String coverageLine = "漏覆盖=" + result.missedArea + "px / 多覆盖=" + result.extraArea + "px / 面积差="
                + result.areaDifference + "px";
        String overlapLine = "交并比=" + formatPercent(result.iou) + " / 面积相似度=" + formatPercent(areaSimilarity);
        String searchLine = "搜索尺寸=" + result.searchWidth + "x" + result.searchHeight + " / 初始候选="
                + result.initialCandidates + " / 评估次数=" + result.evaluations + " / 拟合=" + result.fitMs + "ms";
        String stageLine = "拟合阶段：缩放=" + result.scaleMs + "ms / 搜索=" + result.searchMs + "ms / 边界评分="
                + result.boundaryScoringMs + "ms / 最终指标=" + result.finalMetricsMs + "ms";
        lines[0] = scoreLine;
        lines[1] = "评分公式：面积相似度35% + 外边界P90评分45% + 72段周长支撑20%";
        lines[2] = ratioLine;
        lines[3] = boundaryLine;
        lines[4] = areaLine;
        lines[5] = coverageLine;
        lines[6] = overlapLine;
        lines[7] = ellipseLine;
        lines[8] = searchLine;
        lines[9] = stageLine;
        lines[10] = "最终面积和质量均在06原始分辨率上重新计算";
        return g9.j_2.M(lines);
    }

    /**
     * 两个角度（度）之间的最小夹角。
     */
    public static double angleDifference(double first, double second) {
        // The result is always between 0 and 180. For example, 350 and 10 give a diff of 340, and
        // the result is 20.
        double diff = Math.abs(first - second) % 360.0;
        return Math.min(diff, 360.0 - diff);
    }

    /**
     * 生成拟合总耗时及各阶段耗时的单行说明。
     */
    public static String timingSummary(String label, EllipseFitResult result) {
        long fitMs = result.fitMs;
        long scaleMs = result.scaleMs;
        long searchMs = result.searchMs;
        long boundaryScoringMs = result.boundaryScoringMs;
        long finalMetricsMs = result.finalMetricsMs;
        StringBuilder builder = new StringBuilder();
        builder.append(label);
        builder.append("=");
        builder.append(fitMs);
        builder.append("（缩放=");
        builder.append(scaleMs);
        builder.append(" / 搜索=").append(searchMs).append(" / 边界评分=");
        return builder.append(boundaryScoringMs).append(" / 原分辨率结果=").append(finalMetricsMs).append("）")
                .toString();
    }

    /**
     * 按质量分给出可靠程度等级。
     */
    public static String qualityLevel(EllipseFitResult result) {
        // A missing ellipse outranks any score. The thresholds are inclusive, so exactly 85.0
        // counts as reliable.
        if (result.ellipse == null) {
            return "无结果";
        }
        double score = result.qualityScore;
        if (score >= 85.0) {
            return "可靠";
        }
        if (score >= 70.0) {
            return "可用";
        }
        if (score >= 55.0) {
            return "偏弱";
        }
        return "不可靠";
    }

    /**
     * 累加所有候选的面积。
     */
    public static double sumWeights(List<RingCandidate> candidates) {
        double total = 0.0;
        for (RingCandidate candidate : candidates) {
            // This sums each candidate's area. An empty list gives 0.
            total += candidate.area;
        }
        return total;
    }

    /**
     * 按 x 值范围归一化后，同时存在低（≤0.35）、中（0.25~0.75）、高（≥0.65）三档取值时返回 true。
     */
    public static boolean isPeakedDistribution(List<Double> yVals, List<Double> xPositions) {
        if (yVals.size() < 3 || xPositions.size() < 2) {
            return false;
        }
        Double minX = g9.i_2.b0(xPositions);
        if (minX == null) {
            return false;
        }
        Double maxX = g9.i_2.a0(xPositions);
        if (maxX == null) {
            return false;
        }
        double xRange = maxX - minX;
        if (xRange <= 1.0E-9) {
            return false;
        }
        double fillRatio = computeFillRatio(yVals, xPositions);
        // A distribution whose y span covers less than 60% of the x range is rejected before the
        // band test.
        if (fillRatio < 0.6) {
            return false;
        } else {
            List normalized = new ArrayList(g9.k_2.P(yVals));
            for (double v : yVals) {
                normalized.add(a.a_2.l((v - minX) / xRange, 0.0, 1.0));
            }
            if (!normalized.isEmpty()) {
                // This is true when some value is at most 0.35, some value lies in [0.25, 0.75]
                // and some value is at least 0.65. One value can satisfy two bands, so 0.3 and 0.7
                // together are enough.
                for (Object low : normalized) {
                    if (((Number) low).doubleValue() <= 0.35) {
                        if (normalized.isEmpty()) {
                            return false;
                        }
                        for (Object middle : normalized) {
                            if (0.25 <= ((Number) middle).doubleValue() && ((Number) middle).doubleValue() <= 0.75) {
                                if (normalized.isEmpty()) {
                                    return false;
                                }
                                for (Object high : normalized) {
                                    if (((Number) high).doubleValue() >= 0.65) {
                                        return true;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 按标志位为省略的参数取默认值，构造一张调试图并附上该阶段的耗时。
     */
    public static DebugImage newCandidate(QuadDetector detector, String label, Mat mat, StageRecorder dbg, List detail, Double brightnessMean, List tags, int flags) {
        // Flag bits 8, 0x10, 0x20 and 0x40 each replace one argument with its default. Rendering
        // stays on unless 0x20 is set.
        List detailList = (flags & 8) != 0 ? g9.q_2.o : detail;
        Double brightness = (flags & 0x10) != 0 ? null : brightnessMean;
        boolean render = (flags & 0x20) == 0;
        List tagList = (flags & 0x40) != 0 ? g9.q_2.o : tags;
        StageTiming timing = dbg.get(label);
        // A stage with no recorded timing reports zero elapsed and zero delta.
        if (timing == null) {
            timing = new StageTiming(0L, 0L);
        }
        long elapsed = timing.elapsedMs;
        long delta = timing.deltaMs;

        return new DebugImage(label, mat, elapsed, delta, detailList, brightness, render, tagList);
    }

    /**
     * 排序后把与某簇锚点距离小于 60 的候选归入该簇，否则新建一簇。
     */
    public static List clusterNearby(QuadDetector detector, List<RingCandidate> candidates) {
        if (candidates.isEmpty()) {
            return g9.q_2.o;
        } else {
            List<RingCandidate> sorted = g9.i_2.e0(candidates, new ProjectionFn(4));
            ArrayList<List<RingCandidate>> result = new ArrayList();

            for (RingCandidate candidate : sorted) {
                boolean assigned = false;

                for (List<RingCandidate> group : result) {
                    RingCandidate anchor = (RingCandidate) g9.i_2.W(group);
                    // A candidate joins the first existing group whose anchor is strictly closer
                    // than 60. That group is not necessarily the nearest one. A distance of
                    // exactly 60 starts a new group.
                    double distance = Math.hypot(candidate.center.x - anchor.center.x, candidate.center.y - anchor.center.y);
                    if (distance < 60.0) {
                        group.add(candidate);
                        assigned = true;
                        break;
                    }
                }

                if (!assigned) {
                    result.add(g9.j_2.N(new RingCandidate[]{candidate}));
                }
            }

            return result;
        }
    }

    /**
     * 计算输入图的平均灰度值，用于调试速览统计。
     */
    public static double averageBrightness(Mat mat) {
        if (mat.h()) {
            return 0.0;
        } else {
            double[] avg = Core.m(mat).a;
            double value;
            if (mat.a() >= 3) {
                // The coefficients 0.114, 0.587 and 0.299 are the BT.601 luma weights in
                // blue-green-red order. They sum to 1.0, so a uniform mean of 100 stays 100.
                value = 0.114 * avg[0] + 0.587 * avg[1] + 0.299 * avg[2];
            } else {
                value = avg[0];
            }

            return a.a_2.l(value, 0.0, 255.0);
        }
    }

    /**
     * 构造一张调试图，耗时按另一个阶段名查找。
     */
    public static DebugImage newCandidateWithoutList(QuadDetector detector, String label, String timingLabel, Mat mat, StageRecorder dbg, List detail, int flags) {
        List detailList = (flags & 16) != 0 ? g9.q_2.o : detail;
        // Timing is looked up under timingLabel, not under the image label.
        StageTiming timing = dbg.get(timingLabel);
        if (timing == null) {
            timing = new StageTiming(0L, 0L);
        }
        long elapsed = timing.elapsedMs;
        long delta = timing.deltaMs;

        return new DebugImage(label, mat, elapsed, delta, detailList, false, g9.q_2.o, 32);
    }

}
