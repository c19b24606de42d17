/*
 * Draws a pose skeleton and labelled archery angles onto camera frames and feeds them to a video
 * encoder on one background thread. addFrame letterboxes each camera bitmap into a pooled bitmap,
 * with at most three per session. enqueueFrame keeps only the newest frame in session.lastFrame
 * and schedules a drain on the executor, where processFrame draws the overlay and encodes it. stop
 * and onError run only on the main thread; they mark the session "stopping" and hand the work to
 * the executor. stopSession encodes the last frame, publishes the video and frees pooled bitmaps,
 * and reportResult clears the session and tells the RecordingCallback. The shared lock guards the
 * bitmap pool, frameCount and the pending-frame slot, and releaseFrame returns each frame at most
 * once.
 */
package app.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import app.quirk.CollectionFactory;
import app.task.DispatchRunnable;
import checks.ValueUtils;
import collections.CollectionUtils2;
import collections.Lists;
import math.MathUtils;
import recording.RecordingCallback;
import results.StopCallback;
import tuples.KeyValue;

public final class PoseRecorder {
    private static final String TAG = "ArcheryPose";

    /**
     * 在录像帧上绘制骨架连线、关节点以及带标签的角度标注。
     */
    @SuppressWarnings("unchecked")
    public static void drawOverlay(
        Canvas canvas,
        Frame frame,
        RecognitionSession session
    ) {
        // Landmark coordinates are fractions of the frame, since toScreenPoint scales them by the
        // target bounds. Only the 33-point layout is drawn; any other count draws nothing.
        List<List<Double>> points = (List<List<Double>>) frame.points;
        if (points.size() != 33) return;
        // Everything is drawn inside the letterboxed image rectangle from addFrame. The clip keeps
        // lines and labels off the black bars, and restore at the end undoes it.
        RectF target = frame.copy.bounds;

        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(0xFF77FFE0);
        line.setStrokeWidth(2.6F);
        line.setStrokeCap(Paint.Cap.ROUND);
        canvas.save();
        canvas.clipRect(target);

        // Each of the first 37 entries of PoseUtils.BONE_PAIRS is a pair of landmark indices. A
        // bone is drawn only when both ends pass the 0.4 validity check.
        for (int i = 0; i < 37; i++) {
            int[] pair = PoseUtils.BONE_PAIRS[i];
            if (PoseUtils.isValidPoint(0.4, points.get(pair[0]))
                    && PoseUtils.isValidPoint(0.4, points.get(pair[1]))) {
                KeyValue from = pointFor(points, target, session, pair[0]);
                KeyValue to = pointFor(points, target, session, pair[1]);
                canvas.drawLine(((Number) from.x).floatValue(), ((Number) from.y).floatValue(),
                        ((Number) to.x).floatValue(), ((Number) to.y).floatValue(), line);
            }
        }

        // Joints reuse the same paint in white and are drawn as 3 px dots after the bones, so they
        // sit on top.
        line.setColor(0xFFFFFFFF);
        for (int i = 0; i < points.size(); i++) {
            if (PoseUtils.isValidPoint(0.4, points.get(i))) {
                KeyValue point = pointFor(points, target, session, i);
                canvas.drawCircle(((Number) point.x).floatValue(), ((Number) point.y).floatValue(), 3F, line);
            }
        }

        // occupied collects the label boxes already placed, so each later label can score its
        // overlap against them.
        ArrayList<RectF> occupied = new ArrayList<>();
        ArrayList<Integer> labelJoints = new ArrayList<>();
        // These are the shoulders, elbows, wrists and hips. Their screen positions in
        // skeletonRects are points a label box must not cover.
        for (int index : Lists.asList(11, 12, 13, 14, 15, 16, 23, 24)) {
            if (PoseUtils.isValidPoint(0.4, points.get(index))) {
                labelJoints.add(index);
            }
        }
        ArrayList<Object> skeletonRects = new ArrayList<>(CollectionUtils2.capacityOf(labelJoints));
        for (int index : labelJoints) {
            skeletonRects.add(pointFor(points, target, session, index));
        }

        int width = frame.sourceWidth;
        int height = frame.sourceHeight;
        // session.debugEnabled picks the bow side. True takes the left-side landmarks 11, 13 and
        // 15 for the bow arm and the right side for the draw arm; false swaps them.
        boolean leftBow = session.debugEnabled;
        ArrayList<RingLayout> angles = new ArrayList<>();
        if (points.size() == 33) {
            int bowShoulder = leftBow ? 11 : 12;
            int bowElbow = leftBow ? 13 : 14;
            int drawShoulder = leftBow ? 12 : 11;
            int drawElbow = leftBow ? 14 : 13;
            int drawWrist = leftBow ? 16 : 15;
            PoseUtils.addAngle(angles, points, width, height, "持弓肘", bowShoulder, bowElbow, leftBow ? 15 : 16, 0xFFFFD166);
            PoseUtils.addAngle(angles, points, width, height, "拉弦肘", drawShoulder, drawElbow, drawWrist, 0xFF77FFE0);
            // The bow shoulder angle is measured at the shoulder, between the hip midpoint and the
            // bow elbow. It is skipped when computeAngle returns NaN or infinity.
            if (PoseUtils.allPointsValid(points, 23, 24, bowShoulder, bowElbow)) {
                double[] hip = new double[]{(points.get(23).get(0) + points.get(24).get(0)) / 2.0, (points.get(23).get(1) + points.get(24).get(1)) / 2.0};
                double[] shoulder = PoseUtils.toPoint(bowShoulder, points);
                double[] elbow = PoseUtils.toPoint(bowElbow, points);
                double shoulderAngle = PoseUtils.computeAngle(hip, shoulder, elbow, width, height);
                if (Double.isFinite(shoulderAngle)) {
                    angles.add(new RingLayout("持弓肩", shoulderAngle, shoulder, hip, elbow, 0xFF64D8FF));
                }
            }
            if (PoseUtils.allPointsValid(points, 11, 12, 23, 24)) {
                // Both lines are converted to pixels before their angles are taken, so non-square
                // frames do not skew them.
                double shoulderX = (points.get(12).get(0) - points.get(11).get(0)) * width;
                double shoulderY = (points.get(12).get(1) - points.get(11).get(1)) * height;
                double hipX = (points.get(24).get(0) - points.get(23).get(0)) * width;
                double hipY = (points.get(24).get(1) - points.get(23).get(1)) * height;
                // 肩线过短或髋线退化时不计算肩髋夹角
                if (Math.hypot(shoulderX, shoulderY) >= Math.min(width, height) * 0.04 && Math.hypot(hipX, hipY) > 1.0E-6) {
                    double shoulderAngle = Math.atan2(shoulderY, shoulderX);
                    double hipAngle = Math.atan2(hipY, hipX);
                    // The difference is folded into [0, 180) and then into (-90, 90], so the
                    // direction of either line does not matter. For example, -30° gives (-30 +
                    // 180) % 180 = 150, then 150 - 180 = -30; 200° gives 20.
                    double tilt = ((((shoulderAngle - hipAngle) * 180.0 / Math.PI) % 180.0) + 180.0) % 180.0;
                    if (tilt > 90.0) tilt -= 180.0;
                    // The tilt label is centred on the mean of the four torso points and has no
                    // edge endpoints, so it gets no arc and uses the default label direction.
                    angles.add(new RingLayout("肩髋", tilt, new double[]{
                            (points.get(11).get(0) + points.get(12).get(0) + points.get(23).get(0) + points.get(24).get(0)) / 4.0,
                            (points.get(11).get(1) + points.get(12).get(1) + points.get(23).get(1) + points.get(24).get(1)) / 4.0
                    }, null, null, 0xFFD9B7FF));
                }
            }
        }
        for (RingLayout annotation : angles) {
            // annotation.threshold holds the angle printed in the label, to one decimal.
            // Locale.ROOT keeps the decimal point the same on every device locale.
            KeyValue center = toScreenPoint(target, session, annotation.centerX, annotation.centerY);
            float centerX = ((Number) center.x).floatValue();
            float centerY = ((Number) center.y).floatValue();
            String text = String.format(Locale.ROOT, "%s %.1f°", annotation.name, annotation.threshold);
            Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setColor(0xFF101010);
            // Text size is the shorter side divided by 25, clamped to 14–20 px. For example, a 300
            // px-wide target gives 12, which is raised to 14.
            labelPaint.setTextSize(MathUtils.clamp(Math.min(target.width(), target.height()) / 25F, 14F, 20F));
            labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            float available = target.width() - 22;
            if (available <= 0) continue;
            // Text wider than the target width minus 22 px is scaled down proportionally. If that
            // drops the size below 9 px, the label is skipped.
            if (labelPaint.measureText(text) > available) labelPaint.setTextSize(available / labelPaint.measureText(text) * labelPaint.getTextSize());
            if (labelPaint.getTextSize() < 9F) continue;

            float dx;
            float dy;
            // innerRadii and outerRadii are the two edge endpoints of the angle. When both are
            // null, as for the tilt label, there is no arc.
            double[] start = annotation.innerRadii;
            double[] end = annotation.outerRadii;
            if (start != null && end != null) {
                KeyValue startPoint = toScreenPoint(target, session, start[0], start[1]);
                KeyValue endPoint = toScreenPoint(target, session, end[0], end[1]);
                float ax = ((Number) startPoint.x).floatValue() - centerX;
                float ay = ((Number) startPoint.y).floatValue() - centerY;
                float bx = ((Number) endPoint.x).floatValue() - centerX;
                float by = ((Number) endPoint.y).floatValue() - centerY;
                float lengthA = (float) Math.hypot(ax, ay);
                float lengthB = (float) Math.hypot(bx, by);
                float startAngle = (float) Math.atan2(ay, ax);
                // The sweep is normalized to [-π, π] so the arc always spans the smaller angle
                // between the edges; 6.2831855F is 2π as a float.
                float sweep = (float) Math.atan2(by, bx) - startAngle;
                while (sweep > Math.PI) sweep -= 6.2831855F;
                while (sweep < -Math.PI) sweep += 6.2831855F;
                // The radius is 35% of the shorter edge, capped at 16 px, and no arc is drawn
                // under 4 px. For example, a 10 px edge gives 3.5 px and no arc.
                float radius = Math.min(16F, Math.min(lengthA, lengthB) * 0.35F);
                if (radius >= 4F) {
                    RectF arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                    Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // The arc is stroked in the colour stored in annotation.sampleCount, the last
                    // RingLayout constructor argument.
                    arcPaint.setColor(annotation.sampleCount);
                    arcPaint.setStyle(Paint.Style.STROKE);
                    arcPaint.setStrokeWidth(1.8F);
                    // Canvas.drawArc takes degrees measured clockwise on screen, which matches
                    // atan2 on y-down coordinates.
                    canvas.drawArc(arcBounds, startAngle * 180F / 3.1415927F, 180F * sweep / 3.1415927F, false, arcPaint);
                }
                // 标签优先放在夹角外侧，即两条边单位向量之和的反方向
                float nx = -(bx / lengthB + ax / lengthA);
                float ny = -(by / lengthB + ay / lengthA);
                float norm = (float) Math.hypot(nx, ny);
                // When the edges point almost exactly opposite each other, their unit vectors
                // cancel. The label direction then falls back to a perpendicular of edge A.
                if (norm > 0.01) {
                    dx = nx / norm;
                    dy = ny / norm;
                } else {
                    dx = ay / lengthA;
                    dy = -ax / lengthA;
                }
            } else {
                // Labels without edges go up and to the right, since screen y grows downward.
                dx = 0.707F;
                dy = -0.707F;
            }

            Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
            // The bubble has 7 px padding on each side and 5 px top and bottom, and its width is
            // capped at the target width minus 8. If it cannot fit vertically, the label is
            // dropped.
            float bubbleWidth = Math.min(labelPaint.measureText(text) + 14, target.width() - 8);
            float bubbleHeight = fontMetrics.descent - fontMetrics.ascent + 10;
            if (bubbleHeight >= target.height() - 8 || bubbleWidth <= 0) continue;
            // 依次尝试各方向，避开角点和关节点，选与已放置标签重叠面积最小的位置
            RectF best = null;
            float bestScore = Float.MAX_VALUE;
            // The candidates are tried in order: the preferred direction, its two perpendiculars,
            // its opposite, then the four axis directions.
            for (KeyValue direction : Lists.asList(new KeyValue(dx, dy), new KeyValue(-dy, dx), new KeyValue(dy, -dx), new KeyValue(-dx, -dy), new KeyValue(1F, 0F), new KeyValue(-1F, 0F), new KeyValue(0F, -1F), new KeyValue(0F, 1F))) {
                float dirX = ((Number) direction.x).floatValue();
                float dirY = ((Number) direction.y).floatValue();
                float along = Math.abs(dirX) * bubbleWidth;
                // The gap from the vertex to the bubble centre grows with the bubble's extent
                // along the direction, plus 12 px. For example, direction (1, 0) and a 100 px-wide
                // bubble give 62 px.
                float distance = Math.abs(dirY) * bubbleHeight / 2 + (along / 2 + 12);
                // The position is clamped to stay 4 px inside the target. This can pull a box back
                // over the vertex or a joint, and the checks below reject such placements.
                float x = MathUtils.clamp(dirX * distance + centerX - bubbleWidth / 2, target.left + 4, target.right - bubbleWidth - 4);
                float y = MathUtils.clamp(dirY * distance + centerY - bubbleHeight / 2, target.top + 4, target.bottom - bubbleHeight - 4);
                RectF candidate = new RectF(x, y, x + bubbleWidth, y + bubbleHeight);
                RectF guarded = new RectF(candidate);
                // guarded is the candidate grown by 5 px on every side. It is used only for the
                // hit tests; the score uses the unexpanded box.
                guarded.inset(-5, -5);
                if (guarded.contains(centerX, centerY)) continue;
                boolean hitsSkeleton = false;
                if (!skeletonRects.isEmpty()) {
                    int i = 0;
                    while (true) {
                        if (i >= skeletonRects.size()) break;
                        KeyValue joint = (KeyValue) skeletonRects.get(i);
                        if (guarded.contains(((Number) joint.x).floatValue(), ((Number) joint.y).floatValue())) {
                            hitsSkeleton = true;
                            break;
                        }
                        i++;
                    }
                }
                if (hitsSkeleton) continue;
                float score = 0F;
                for (RectF used : occupied) {
                    RectF overlap = new RectF(candidate);
                    if (overlap.intersect(used)) score += overlap.height() * overlap.width();
                }
                // The lowest total overlap area wins, and a tie keeps the earlier direction. A
                // score of zero ends the search at once. If every candidate hits the vertex or a
                // joint, best stays null and the label is not drawn.
                if (score < bestScore) {
                    bestScore = score;
                    best = candidate;
                }
                if (score == 0F) break;
            }
            if (best != null) {
                Paint background = new Paint();
                background.setColor(0xF2FFF7E8);
                canvas.drawRoundRect(best, 6F, 6F, background);
                Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                border.setColor(0xFF282828);
                border.setAlpha(210);
                border.setStyle(Paint.Style.STROKE);
                border.setStrokeWidth(1F);
                canvas.drawRoundRect(best, 6F, 6F, border);
                // The baseline is the top padding minus the ascent, which is negative, so the top
                // of the text sits 5 px below the top of the box.
                canvas.drawText(text, best.left + 7, best.top + 5 - fontMetrics.ascent, labelPaint);
                // Recording the placed box makes later labels avoid it.
                occupied.add(best);
            }
        }
        canvas.restore();
    }

    public static KeyValue pointFor(
        List<List<Double>> points,
        RectF bounds,
        RecognitionSession session,
        int index
    ) {
        // Converts a landmark index to canvas coordinates using its first two entries as x and y.
        return toScreenPoint(
            bounds,
            session,
            points.get(index).get(0),
            points.get(index).get(1)
        );
    }

    public static KeyValue toScreenPoint(
        RectF bounds,
        RecognitionSession session,
        double x,
        double y
    ) {
        // Mirroring flips x before scaling, so landmarks match the mirrored bitmap drawn in
        // addFrame. For example, x = 0.25 mirrored, with bounds left 10 and width 200, gives 10 +
        // 200 × 0.75 = 160.
        float offsetX = session.mirrored ? (float) (1 - x) : (float) x;
        return new KeyValue(bounds.left + bounds.width() * offsetX, bounds.top + bounds.height() * (float) y);
    }

    public final Context context;

    public final RecordingCallback callback;

    public final ExecutorService executor;

    /**
     * The lock guards each session's pendingFrames pool, frameCount, lastFrame and
     * hasPendingFrame.
     */
    public final Object lock;

    public final Handler mainHandler;

    /**
     * The active recording, or null when there is none. It is volatile so reads outside the lock
     * see the latest assignment.
     */
    public volatile RecognitionSession session;

    /**
     * When stopped is set, addFrame and enqueueFrame refuse frames and releaseFrame recycles
     * bitmaps instead of pooling them.
     */
    public volatile boolean stopped;

    public PoseRecorder(Context context, RecordingCallback callback) {
        this.context = context;
        this.callback = callback;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // A single worker thread runs drawing, encoding and stop work one task at a time, in the
        // order they were submitted.
        this.executor = Executors.newSingleThreadExecutor();
        this.lock = new Object();
    }

    /**
     * 主线程：请求结束当前录制并保存。defaultsMask 第 1 位表示不传回调，第 2 位表示使用默认原因 "user"。
     */
    public static void stop(PoseRecorder poseRecorder, StopCallback stopCallback, String reason, int defaultsMask) {
        // defaultsMask bits replace the given arguments: bit 1 drops the callback and bit 2 forces
        // the reason "user".
        if ((defaultsMask & 1) != 0) {
            stopCallback = null;
        }
        if ((defaultsMask & 2) != 0) {
            reason = "user";
        }
        // Must be called on the main thread; the status changes below are not made under the lock.
        if (!ValueUtils.equal(Looper.myLooper(), Looper.getMainLooper())) {
            CollectionFactory.throwIllegalState("Check failed.");
            return;
        }
        RecognitionSession session = poseRecorder.session;
        if (session == null) {
            if (stopCallback != null) stopCallback.onResult(null, new IllegalStateException("当前没有正在录制的视频"));
            return;
        }
        // The callback is registered even when a stop is already under way, so a second caller is
        // still added to the listeners. Only the first call schedules work.
        if (stopCallback != null) session.listeners.add(stopCallback);
        if (session.status.equals("stopping")) return;
        session.status = "stopping";
        // Reason "user" picks the plain saving message; any other reason says the recording is
        // being ended and saved.
        poseRecorder.callback.onStateChanged("stopping", null, reason.equals("user") ? "正在保存本机录像" : "正在结束并保存本机录像");
        try {
            poseRecorder.executor.execute(new RecorderStep(poseRecorder, session, 3));
        } catch (RejectedExecutionException rejected) {
            // If the executor no longer accepts tasks, a DispatchRunnable carrying the rejection
            // is posted to the main thread instead.
            poseRecorder.mainHandler.post(new DispatchRunnable(poseRecorder, session, rejected, 29));
        }
    }

    public final void onError(Throwable error) {
        if (!ValueUtils.equal(Looper.myLooper(), Looper.getMainLooper())) {
            CollectionFactory.throwIllegalState("Check failed.");
            return;
        }
        RecognitionSession session = this.session;
        // Once the session is stopping, an error arriving here does not start a second teardown.
        if (session == null || session.status.equals("stopping")) return;
        session.status = "stopping";
        try {
            executor.execute(new LiveUiTask(this, session, error, 0));
        } catch (RejectedExecutionException unused) {
            // With the executor gone, the error is reported straight away; the null uri makes
            // reportResult report "error".
            reportResult(session, null, error);
        }
    }

    public final CapturedFrame addFrame(Bitmap bitmap) {
        RecognitionSession session = this.session;
        // Frames are accepted only while the session is running in status "starting" or
        // "recording". Otherwise null tells the caller to drop the frame.
        if (session == null || this.stopped || !session.running) return null;
        if (!Lists.asList("starting", "recording").contains(session.status)) {
            return null;
        }
        Bitmap copy = null;
        synchronized (this.lock) {
            // The most recently returned pooled bitmap is reused when there is one; otherwise a
            // new slot is reserved. frameCount counts every bitmap the session owns, whether
            // pooled or in use.
            if (!session.pendingFrames.isEmpty()) {
                List<Bitmap> pool = session.pendingFrames;
                copy = pool.remove(pool.size() - 1);
            } else {
                int count = session.frameCount;
                // 每个会话最多同时持有 3 张帧位图
                if (count >= 3) {
                    return null;
                }
                session.frameCount = count + 1;
            }
        }
        if (copy == null) {
            try {
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                // The bitmap is allocated outside the lock. If allocation fails, the reserved slot
                // is given back before rethrowing, so the 3-bitmap cap is not used up.
                copy = Bitmap.createBitmap(session.width, session.height, config);
            } catch (Throwable error) {
                synchronized (this.lock) {
                    session.frameCount--;
                }
                throw error;
            }
        }
        boolean success = false;
        try {
            // Letterbox fit: scale by the smaller ratio and centre the image. For example, a
            // 640×480 frame in 720×1280 gives ratio 1.125, a 720×540 image with its top at 370.
            float ratio = Math.min(
                session.width / (float) bitmap.getWidth(),
                session.height / (float) bitmap.getHeight()
            );
            float width = bitmap.getWidth() * ratio;
            float height = bitmap.getHeight() * ratio;
            RectF bounds = new RectF(
                (session.width - width) / 2F,
                (session.height - height) / 2F,
                (session.width + width) / 2F,
                (session.height + height) / 2F
            );
            Canvas canvas = new Canvas(copy);
            // The black fill clears what a reused bitmap held and forms the bars.
            canvas.drawColor(0xFF000000);
            if (session.mirrored) {
                // Flipping around the centre leaves the letterbox rectangle itself unchanged.
                canvas.scale(-1, 1, session.width / 2F, session.height / 2F);
            }
            canvas.drawBitmap(bitmap, null, bounds, new Paint(Paint.FILTER_BITMAP_FLAG));
            // These bounds become frame.copy.bounds, the area drawOverlay clips to.
            CapturedFrame captured = new CapturedFrame(copy, bounds, session);
            success = true;
            return captured;
        } finally {
            if (!success) {
                // 绘制失败时归还位图，避免帧槽泄漏
                releaseFrame(new CapturedFrame(copy, new RectF(), session));
            }
        }
    }

    /**
     * The finally block returns the frame's bitmap in every case, including when the session is
     * paused.
     */
    public final void processFrame(RecognitionSession session, Frame frame) {
        try {
            if (session.paused) return;
            drawOverlay(new Canvas(frame.copy.bitmap), frame, session);
            PoseVideoRecorder recorder = session.callback;
            // The first time encodeFrame returns true, one RecorderStep is posted to the main
            // thread; session.finished stops any repeat.
            if (recorder != null && recorder.encodeFrame(frame.captureTimestampUs, frame.copy.bitmap)) {
                if (!session.finished) {
                    session.finished = true;
                    mainHandler.post(new RecorderStep(this, session, 4));
                }
            }
        } finally {
            releaseFrame(frame.copy);
        }
    }

    /**
     * Schedules the worker to consume session.lastFrame. If that is rejected, the queued frame is
     * released and hasPendingFrame is cleared, so a later enqueueFrame can try scheduling again.
     */
    public final void drainQueue(RecognitionSession session) {
        try {
            executor.execute(new RecorderStep(this, session, 0));
        } catch (RejectedExecutionException rejected) {
            synchronized (this.lock) {
                Frame queued = session.lastFrame;
                if (queued != null) releaseFrame(queued.copy);
                session.lastFrame = null;
                session.hasPendingFrame = false;
            }
            Log.e(TAG, "Recording queue closed", rejected);
        }
    }

    public final void stopSession(RecognitionSession session, Throwable error) {
        // session.paused keeps this teardown from running twice.
        if (session.paused) return;
        session.status = "stopping";
        Uri after = null;
        if (error == null) {
            try {
                // 先编码最后一个待处理帧，再结束编码并输出
                Frame pending = takePendingFrame(session);
                if (pending != null) processFrame(session, pending);
                PoseVideoRecorder recorder = session.callback;
                if (recorder == null) {
                    throw new IllegalStateException("录像编码器尚未准备好");
                }
                after = recorder.stopAndPublish();
            } catch (Throwable exception) {
                error = exception;
            }
        }

        // Once paused, releaseFrame recycles bitmaps instead of pooling them, so frames still in
        // flight are freed as they come back.
        session.paused = true;
        Frame pending = takePendingFrame(session);
        if (pending != null) releaseFrame(pending.copy);
        synchronized (this.lock) {
            // Pooled bitmaps are recycled and subtracted from frameCount here. Bitmaps still in
            // use are counted down one by one in releaseFrame.
            List<Bitmap> bitmaps = session.pendingFrames;
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        bitmap.recycle();
                    } catch (Throwable cleanupError) {
                        Log.e(TAG, "Bitmap cleanup failed", cleanupError);
                    }
                }
            }
            session.frameCount -= session.pendingFrames.size();
            session.pendingFrames.clear();
        }
        PoseVideoRecorder recorder = session.callback;
        // The encoder is released even after a failure, and the reference is cleared so it is not
        // used again.
        if (recorder != null) recorder.releaseResources();
        session.callback = null;

        if (error != null) Log.e(TAG, "Pose recording failed", error);
        // The Uri (null on failure) and the error are handed to the main thread.
        mainHandler.post(new PhotoDeliveryTask(this, session, after, error));
    }

    public final void reportResult(RecognitionSession session, Uri uri, Throwable error) {
        // Removes any pending session.processor runnable from the main handler before reporting.
        if (session.processor != null) mainHandler.removeCallbacks(session.processor);
        // this.session is cleared only if it still points to this session, so a newer session is
        // left alone.
        if (this.session == session) this.session = null;
        RecordingCallback callback = this.callback;
        // "saved" needs both no error and a non-null uri. Otherwise the error message, or a
        // fallback text when there is none, passes through PoseUtils.redactLocalPaths before it is
        // shown.
        String status = error == null && uri != null ? "saved" : "error";
        String message;
        if (error == null && uri != null) {
            message = "骨架录像已保存到本机（无音轨）";
        } else {
            String reason = error != null ? error.getMessage() : null;
            if (reason == null) {
                reason = "录像未能保存，请重试并检查本机可用空间";
            }
            message = PoseUtils.redactLocalPaths(reason);
        }
        callback.onStateChanged(status, uri, message);
        mainHandler.post(new PhotoDeliveryTask(this, session, error, uri));
    }

    public final void enqueueFrame(CapturedFrame captured, List points, long timestampUs, int width, int height) {
        // 新帧替换待处理槽，被替换的旧帧归还位图
        RecognitionSession session = this.session;
        // The frame must belong to the current session (captured.tag), and that session must be
        // accepting frames; otherwise the frame goes straight back.
        if (session == null || captured.tag != session || !Lists.asList("starting", "recording").contains(session.status) || this.stopped) {
            releaseFrame(captured);
            return;
        }
        boolean start = false;
        synchronized (this.lock) {
            // The status is checked again under the lock, because stop or onError can change it
            // between the first check and here.
            if (!Lists.asList("starting", "recording").contains(session.status)) {
                releaseFrame(captured);
                return;
            }
            // Only the newest frame is kept; a frame replaced before the worker took it is
            // released without being encoded.
            Frame old = session.lastFrame;
            if (old != null) releaseFrame(old.copy);
            session.lastFrame = new Frame(captured, points, timestampUs, width, height);
            // hasPendingFrame means only the call that sets it schedules a drain; drainQueue
            // itself is called outside the lock.
            if (!session.hasPendingFrame) {
                session.hasPendingFrame = true;
                start = true;
            }
        }
        if (!start) return;
        drainQueue(session);
    }

    public final void releaseFrame(CapturedFrame captured) {
        // 同一帧只归还一次：录制仍在进行时放回位图池，否则回收位图并释放帧槽
        Object tag = captured.tag;
        // The frame's tag is the session that created it in addFrame.
        RecognitionSession session = (RecognitionSession) tag;
        synchronized (this.lock) {
            // captured.ready marks a frame as already returned, so repeated calls do nothing and
            // frameCount is never decremented twice.
            if (captured.ready) return;
            captured.ready = true;
            // The bitmap is recycled and its slot freed when recording is over for this session:
            // the recorder is stopped, the session was replaced, the status left
            // starting/recording, or the session is paused. Otherwise the bitmap goes back to the
            // pool for addFrame.
            if (this.stopped || this.session != session || !Lists.asList("starting", "recording").contains(session.status) || session.paused) {
                Bitmap current = captured.bitmap;
                if (!current.isRecycled()) {
                    try {
                        current.recycle();
                    } catch (Throwable th) {
                        Log.e(TAG, "Bitmap cleanup failed", th);
                    }
                }
                session.frameCount--;
            } else {
                session.pendingFrames.add(captured.bitmap);
            }
        }
    }

    public final Frame takePendingFrame(RecognitionSession session) {
        // The pending frame is taken and cleared under the lock, so two callers cannot both get
        // the same frame.
        synchronized (this.lock) {
            Frame frame = session.lastFrame;
            session.lastFrame = null;
            return frame;
        }
    }

}
