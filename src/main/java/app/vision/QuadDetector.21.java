package app.vision;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import collections.ColorTable;
import collections.IterableUtils;
import collections.Lists;
import app.datastore.CoverageFormatter;
import app.datastore.StoreCallback;
import app.dispatch.InterpreterOptions;
import holders.ExecutorHolder;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import opencv.Log2;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import sorting.ProjectionFn;
import strings.BuilderUtil;
import text.StringReplacer;
import text.StringSearch;

public final class QuadDetector {

    public static final LinkedHashMap ENTRIES;

    public final ExecutorHolder bufferB;

    public final Context context;
    public final int index;
    public FrameBuffers listener;
    public org.tensorflow.lite.a_2 interpreter;
    public final ExecutorHolder logger;
    public final Object lock;

    /**
     * Builds three independent ellipse-fit analyses of one frame: the image itself plus two
     * derived buffers. The result takes ownership of differenceBuffer and enhancedBuffer, so the
     * caller must release them through it.
     */
    public final Test4IndependentEllipseFits buildCandidates(Mat image, Mat blurred, Mat background, int level, boolean flag) {

        long gaussianStart;
        long gaussianElapsed;
        EllipseFitResult enhancedFit = null;
        EllipseFitResult maskFit = null;
        EllipseFitResult normalFit = null;
        Mat enhancedBuffer;
        Mat outputBuffer;
        Mat differenceBuffer;



        gaussianStart = System.nanoTime();
        enhancedBuffer = new Mat();

        outputBuffer = new Mat();

        differenceBuffer = new Mat();

        try {
            Core.b(background, image, enhancedBuffer);

            Core.d(blurred, background, outputBuffer);

            Core.b(outputBuffer, image, differenceBuffer);
            // Only the buffer arithmetic is timed; the three analyze calls below are not included.
            gaussianElapsed = elapsedMs(gaussianStart);


            normalFit = analyze(image, level, flag);
            maskFit = analyze(differenceBuffer, level, flag);
            enhancedFit = analyze(enhancedBuffer, level, flag);


            return new Test4IndependentEllipseFits(normalFit, maskFit, enhancedFit, differenceBuffer, enhancedBuffer, gaussianElapsed);
        } catch (Throwable error) {
            // On success the returned result owns these buffers; only release them on failure.
            if (enhancedFit != null) enhancedFit.release();
            if (maskFit != null) maskFit.release();
            if (normalFit != null) normalFit.release();

            // These two would have been handed to the result, so they are freed only on the
            // failure path.
            differenceBuffer.q();
            enhancedBuffer.q();
            throw error;
        } finally {
            // outputBuffer is only an intermediate for differenceBuffer, so it is released on
            // every path.
            outputBuffer.q();
        }


    }

    public final ArrayList buildDiagnostics(QuadDebug debug) {

        String candidateModelLabel;
        Map coverageDiagnostics;
        Map maskCoverageDiagnostics;
        String grayReferenceSource;

        List kSTestParams;

        ArrayList candidateDiagnostics;

        coverageDiagnostics = debug.coverage;
        maskCoverageDiagnostics = debug.maskCoverage;

        candidateModelLabel = "候选模型：四条独立椭圆支撑切线";
        // With both coverage maps empty, the mask-scoring label is used and the config lines are
        // left out below; both choices rest on the same check.
        if (coverageDiagnostics.isEmpty() && maskCoverageDiagnostics.isEmpty())
            candidateModelLabel = "候选Mask评分：05目标包含率";


                switch (grayReferenceSource = debug.referenceSource) {
                    case "outer ellipse x1.06 / four independent support tangents":
                        grayReferenceSource = "外层椭圆放大1.06倍 / 四边独立支撑切线";
                        break;
                    case "outerRadius minimum bounding square":
                        grayReferenceSource = "外层半径最小包围正方形";
                        break;
                    case "caller-provided quad":
                        grayReferenceSource = "外部传入四边形";
                        break;
                    default:
                        // Reference sources without a fixed translation go through localizeLabel.
                        grayReferenceSource = localizeLabel(grayReferenceSource);
                }
                candidateDiagnostics = IterableUtils.plus(Lists.of(new String[]{"灰度图和高斯模糊：全流程只生成一次并复用", "灰度采样来源：缓存字节数组", "差分高斯与四边形评分：复用缓存数组和局部区域", candidateModelLabel, "灰色参考来源：" + grayReferenceSource, BuilderUtil.concat("参考缩放：", String.format("%.2f", Arrays.copyOf(new Object[]{debug.referenceScale}, 1)), "倍"), "扫描与极性：" + StringReplacer.replace(StringReplacer.replace(StringReplacer.replace(StringReplacer.replace(StringReplacer.replace(StringReplacer.replace(debug.scanMode, "inside->outside", "由内向外"), "outside->inside", "由外向内"), "light->dark", "亮到暗"), "dark->light", "暗到亮"), "LAST_VALID", "保留最后有效边缘"), "reject thin dark stripe", "排除黑色细线"), "最终四边线来源：" + localizeLabel(debug.finalLineSource)}), (debug.coverage.isEmpty() && debug.maskCoverage.isEmpty()) ? ColorTable.EMPTY : describeConfig(debug));

        List sCDiagnostics = ColorTable.EMPTY;
                // The paper-edge rule lines are added only when the scan mode contains LAST_VALID.
                if (StringSearch.contains(debug.scanMode, "LAST_VALID")) {
                    kSTestParams = Lists.of(new String[]{"纸边语义：保留所有亮到暗的差分高斯峰值，由内向外优先检查候选", "黑色细线最大宽度=max(4px，外层半径x2.5%)", "纸边持续距离=max(12px，外层半径x5%)，有效比例不低于70%", "拟合边要求卡尺跨度不低于60%，并且前段、中段、后段均有支撑", "最终四边形目标包含率仅用于评分与诊断展示，不作为通过条件", BuilderUtil.concat("最终四边形最小内角必须大于", String.format(Locale.US, "%.0f", Arrays.copyOf(new Object[]{Double.valueOf(65.0)}, 1)), "度"), "最终四边形最小内角=" + ((debug.minInteriorAngle != null) ? String.format(Locale.US, "%.2f度", Arrays.copyOf(new Object[]{debug.minInteriorAngle.doubleValue()}, 1)) : "无") + " / 拒绝原因=" + errorMessage(debug.rejectReason), "最终四边形诊断=" + ((debug.diagnosis == null) ? "通过" : errorMessage(debug.diagnosis)), BuilderUtil.concat("最终四边形目标包含率=", (debug.targetCoverage != null) ? String.format(Locale.US, "%.2f%%", Arrays.copyOf(new Object[]{Double.valueOf(debug.targetCoverage.doubleValue() * 100.0D)}, 1)) : "未评估", " / 仅统计，不作为通过条件"), "候选标记：灰色=全部 / 紫红色=被黑细线规则排除 / 橙色=被持续性规则排除", "各边覆盖跨度：" + IterableUtils.joinToString(debug.sideCoverage.entrySet(), " / ", null, null, new CoverageFormatter(13, this), 30)});
                } else {
                    kSTestParams = sCDiagnostics;
                }

                candidateDiagnostics = IterableUtils.plus(candidateDiagnostics, kSTestParams);

        CaliperProfileSummary cPS = debug.caliperSummary;
        if (cPS != null)
        {
            long longSummaryVal;
            List cPSCaliperProfiles = cPS.angleProfiles;
            boolean isParallel = cPS.parallel;
            LinkedHashMap longTimings = cPS.timings;
            Long kTestThreshold = (Long)longTimings.get("edge_candidate_search_wall");
            String cPSPrefix;
            // In parallel mode the measured search wall time is reported, or 0 if it was not
            // recorded. In serial mode the per-side times are summed instead.
            long longSearchWall = isParallel ? (kTestThreshold != null ? kTestThreshold.longValue() : 0L) : IterableUtils.sum(cPS.sideTimings.values());
            String cPSDirs = IterableUtils.joinToString(Lists.of(new String[]{"top", "right", "bottom", "left"}), " / ", null, null, new StoreCallback(this, cPS), 30);
            // Takes the first five profiles after sorting; these are reported as the slowest
            // angles.
            String cPSTopAngles = IterableUtils.joinToString(IterableUtils.take(5, IterableUtils.sortedWith(cPSCaliperProfiles, new ProjectionFn(3))), " / ", null, null, new CoverageFormatter(14), 30);
            String cPSReport = "卡尺实测总耗时：" + cPS.totalMs + "ms";
            String cPSMode = (isParallel) ? "固定四线程边缘线程池": "串行";
            String cPSModeReport = "纸边搜索方式：" + cPSMode;
            String cPSModeNote = "下方各阶段均为串行真实等待时间";
            if (isParallel) {
                cPSModeNote = "下方工作阶段为累计处理器时间；实测总耗时和纸边搜索墙钟为真实等待时间";
            }
            String cPSSearchLabel = "纸边候选搜索墙钟：" + longSearchWall + "ms";
            String cPSEdgeLabel = "各边搜索耗时：" + cPSDirs;
            Long longGrayGaussian = (Long)longTimings.get("gray_gaussian_blur");
            // A stage with no recorded timing is shown as 0ms instead of being omitted.
            String cPSGrayBlur = "灰度与高斯模糊：" + ((longGrayGaussian != null) ? longGrayGaussian.longValue() : 0L) + "ms";
            Long longGrayBuffer = (Long)longTimings.get("gray_buffer_copy");
            String cPSGrayBuffer = "灰度缓存复制：" + ((longGrayBuffer != null) ? longGrayBuffer.longValue() : 0L) + "ms";
            Long longSampling = (Long)longTimings.get("profile_sampling");
            String cPSSampling = "卡尺剖面采样：" + ((longSampling != null) ? longSampling.longValue() : 0L) + "ms";
            Long longDog = (Long)longTimings.get("dog_edge_detection");
            String cPSDog = "差分高斯边缘检测：" + ((longDog != null) ? longDog.longValue() : 0L) + "ms";
            Long longPoint = (Long)longTimings.get("point_filtering");
            String cPSPoint = "点筛选：" + ((longPoint != null) ? longPoint.longValue() : 0L) + "ms";
            Long longHuber = (Long)longTimings.get("huber_line_fitting");
            String cPSHuber = "Huber直线拟合：" + ((longHuber != null) ? longHuber.longValue() : 0L) + "ms";
            Long longIntersectionsVal = (Long)longTimings.get("quad_intersections");
            String cPSIntersections = "四边交点计算：" + ((longIntersectionsVal != null) ? longIntersectionsVal.longValue() : 0L) + "ms";
            Long longMaskScoringVal = (Long)longTimings.get("quad_mask_scoring");
            if (longMaskScoringVal != null) {
                longSummaryVal = longMaskScoringVal.longValue();
            } else {
                longSummaryVal = 0L;
            }
            String cPSMaskScore = "四边形Mask评分：" + longSummaryVal + "ms";

            cPSPrefix = "其他控制：" + cPS.otherControlMs + "ms";
            List kSTestDiagnostics = Lists.of(new String[]{cPSReport, cPSModeReport, cPSModeNote, cPSSearchLabel, cPSEdgeLabel, cPSGrayBlur, cPSGrayBuffer, cPSSampling, cPSDog, cPSPoint, cPSHuber, cPSIntersections, cPSMaskScore, cPSPrefix, "角度数=" + cPSCaliperProfiles.size() + " / 尝试=" + cPS.attempts + " / 重试=" + cPS.retries + " / 成功=" + cPS.successes, "卡尺剖面=" + cPS.profileCount + " / 双线性采样点=" + cPS.sampleCount, "最慢角度：" + cPSTopAngles});
            candidateDiagnostics = IterableUtils.plus(candidateDiagnostics, kSTestDiagnostics);
        }
        return candidateDiagnostics;
    }

    /**
     * Creates the interpreter lazily and caches it; later calls reuse it until release clears it.
     */
    public final org.tensorflow.lite.a_2 getInterpreter() throws IOException {

        ByteBuffer buffer;
        org.tensorflow.lite.a_2 existing = interpreter;
        if (existing != null) return existing;


        Context ctx = this.context;

        // Memory-map the bundled model directly from the asset file.
        try (AssetFileDescriptor descriptor = ctx.getAssets().openFd("flutter_assets/assets/models/arrow_impact_detector.tflite")) {
            // The buffer is mapped from the asset's start offset for its declared length because
            // the asset sits inside a larger file. The mapping stays valid after the channel and
            // descriptor close.
            try (FileChannel channel = new FileInputStream(descriptor.getFileDescriptor()).getChannel()) {
                buffer = channel.map(FileChannel.MapMode.READ_ONLY, descriptor.getStartOffset(), descriptor.getDeclaredLength()).order(ByteOrder.nativeOrder());
            }
        }

        InterpreterOptions options = new InterpreterOptions();
        options.threadCount = -1;
        options.delegates = new ArrayList<>();
        options.delegateFactories = new ArrayList<>();
        // threadCount ends up as index; the -1 set above is replaced here.
        options.threadCount = index;
        return (this.interpreter = new org.tensorflow.lite.a_2(buffer, options));
    }


    /**
     * Frees native resources. The executor and workspace are touched only if already initialized,
     * so release never creates them.
     */
    public final void release() {



        if (this.bufferB.isInitialized()) ((ExecutorService)this.bufferB.get()).shutdownNow();
        if (this.logger.isInitialized()) {
            DetectionWorkspace workspace = (DetectionWorkspace) this.logger.get();
            LinkedHashMap maps = workspace.cachedMats;

            for (Mat mat : (Iterable<Mat>) maps.values()) {
                mat.q();
            }
            // The map is cleared after releasing its Mats so the same Mats are not released again.
            maps.clear();

            workspace.outputMat.q();
            workspace.scratchMat.q();
            workspace.tempMat.q();

            workspace.pointBuffer.release();
            workspace.quadMaskMat.q();
            workspace.scoreMat.q();
            workspace.sampleMat.q();
            workspace.profileMat.q();
            workspace.roiMat.q();

            byte[] empty = new byte[0];
            // grayBytes is set to an empty array, not null.
            workspace.grayBytes = empty;
            workspace.maskMat.q();


            workspace.edgeMat.q();

            workspace.dogMat.q();

            workspace.blurredMat.q();

            workspace.grayMat.q();
        }

        // listener and interpreter are cleared under the lock. After this, getInterpreter and
        // resolveOutputInfo build fresh ones.
        synchronized(this.lock) {
            FrameBuffers scaledOutput = this.listener;
            if (scaledOutput != null) {
                scaledOutput.outputMat.q();
                scaledOutput.inputMat.q();
            }

            this.listener = null;
            org.tensorflow.lite.a_2 interp = this.interpreter;
            if (interp != null) {
                interp.close();
            }

            this.interpreter = null;
        }
    }

    /**
     * Returns the cached FrameBuffers if there is one, even when a different interpreter is passed
     * in. A shape mismatch returns null and caches nothing, so the next call checks again.
     */
    public final FrameBuffers resolveOutputInfo(org.tensorflow.lite.a_2 interpreter) {
        FrameBuffers cached = this.listener;
        if (cached != null) {
            return cached;
        }

        int[] inputShape = interpreter.d().a();
        String inputError;
        // The input tensor must be exactly one 640x640 image with 3 channels. Any other shape is
        // logged and rejected.
        if (inputShape.length == 4 && inputShape[0] == 1 && inputShape[1] == 640 && inputShape[2] == 640 && inputShape[3] == 3) {
            int[] outputShape = interpreter.e().a();
            if (outputShape.length >= 3) {
                long count = 1L;
                for (int dim : outputShape) {
                    count *= dim;
                }
                // The element count must fit a positive int before the cast below. A zero or
                // negative dimension fails this check and throws rather than returning null. For
                // example, an output shape of [1, 6, 8400] gives 50400.
                if (1L <= count && count < 2147483648L) {
                    // The shapes are copied so FrameBuffers never shares arrays with the
                    // interpreter.
                    FrameBuffers info = new FrameBuffers(Arrays.copyOf(inputShape, inputShape.length), Arrays.copyOf(outputShape, outputShape.length), (int) count);
                    this.listener = info;
                    return info;
                }
                inputError = "落点模型输出数量无效：" + count;
                throw new IllegalArgumentException(inputError.toString());
            }
            String outputError = Arrays.toString(outputShape);
            Log2.log("落点模型输出形状不符合预期：" + outputError);
            return null;
        }
        inputError = Arrays.toString(inputShape);
        Log2.log("落点模型输入形状不符合预期：" + inputError);
        return null;
    }



}
