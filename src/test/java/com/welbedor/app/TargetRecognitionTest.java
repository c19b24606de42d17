/*
 * Drives MainActivity's recognition and face-debug channels with TargetPhoto's synthetic target
 * and checks results, error codes and the activity's job bookkeeping. Calls go through
 * CameraScreensTest.call, whose Reply is awaited for its answer. Some tests fill the recognition
 * executor with tasks from block that wait on the release latch, so jobs queue behind them or are
 * refused; drain then waits until the executor has nothing active or queued before leftovers are
 * checked. stop counts the latch down after each test so blocked tasks end.
 */
package com.welbedor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welbedor.app.CameraScreensTest.Reply;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The target recognition jobs (J9-J13), started as the Dart side starts them, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public final class TargetRecognitionTest {
    private static final String RECOGNITION = "arrow_score_app/native_target_recognition";
    private static final String FACE_DEBUG = "arrow_score_app/native_target_face_debug";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DartExecutor dart;
    /**
     * One-shot latch shared by every task block submits; a test or stop releases them all at once,
     * and each task gives up on its own after 60 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor().peer;
    }

    @After
    public void stop() {
        // Releases any tasks still blocked, so they cannot hold the executor after the test ends.
        release.countDown();
    }

    @Test
    public void analyzeFullRingPhotoRecognisesTheTarget() {
        // requestId registers the job under that id; once answered, activeRecognitions must be
        // empty again.
        Reply reply = call(RECOGNITION, "analyzeFullRingPhoto", Map.of("imageBytes", TargetPhoto.jpeg(), "requestId", 1));
        Map result = (Map) reply.await().result();
        // Scale 1.0: the photo job reports coordinates in source pixels, offset into the centre
        // square.
        assertRecognised(result, 1.0);
        assertEquals(TargetPhoto.WIDTH, ((Number) result.get("sourceWidth")).intValue());
        assertTrue(((byte[]) result.get("rectifiedImageBytes")).length > 0);
        assertTrue(((String) result.get("method")).endsWith("-test4-formal"));
        assertTrue(activity.activeRecognitions.isEmpty());
    }

    @Test
    public void analyzeFullRingFrameRecognisesTheTargetOnYuvPlanes() {
        // The planes are packed I420: Y row stride 1280, U and V row stride 640, pixel stride 1,
        // so no row padding.
        byte[][] planes = TargetPhoto.yuvPlanes();
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("width", TargetPhoto.WIDTH);
        args.put("height", TargetPhoto.HEIGHT);
        args.put("yBytes", planes[0]);
        args.put("uBytes", planes[1]);
        args.put("vBytes", planes[2]);
        args.put("yRowStride", TargetPhoto.WIDTH);
        args.put("yPixelStride", 1);
        args.put("uRowStride", TargetPhoto.WIDTH / 2);
        args.put("uPixelStride", 1);
        args.put("vRowStride", TargetPhoto.WIDTH / 2);
        args.put("vPixelStride", 1);
        Map result = (Map) call(RECOGNITION, "analyzeFullRingFrame", args).await().result();
        // The frame job reports coordinates scaled by 1080/960 = 1.125; the first sheet corner
        // (292, 140) is expected near ((292 - 160) × 1.125, 140 × 1.125) = (148.5, 157.5).
        assertRecognised(result, 1080.0 / TargetPhoto.HEIGHT);
        assertTrue(((String) result.get("method")).endsWith("-test4-realtime-formal"));
    }

    @Test
    public void analyzeRecognisesTheTargetInPhotoBytes() {
        // fullRingMode on the face-debug channel is expected to find three rings and to name its
        // method with the full-ring prefix and caliper suffix.
        Map result = (Map) call(FACE_DEBUG, "analyze", Map.of("imageBytes", TargetPhoto.jpeg(), "fullRingMode", true)).await().result();
        assertAnalysed(result, 3);
        assertTrue(((String) result.get("method")).startsWith("android-opencv-full-ring-proximity-"));
        assertTrue(((String) result.get("method")).endsWith("-caliper-yolo"));
    }

    @Test
    public void pickPhotoAndAnalyzeAnalysesThePickedPhoto() throws Exception {
        // The call stays unanswered until the picker's result comes back; the picked photo is
        // handed over as a file URI into the cache.
        Reply reply = call(FACE_DEBUG, "pickPhotoAndAnalyze", Map.of("ringMaskThrough05Mode", true));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.provider.action.PICK_IMAGES", picker.intent.getAction());
        assertEquals(7303, picker.requestCode);
        File photo = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(photo.toPath(), TargetPhoto.jpeg());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Map result = (Map) reply.await().result();
        assertAnalysed(result, 3);
        // ringMaskThrough05Mode selects the method asserted here.
        assertEquals("android-opencv-test4-three-independent-xor-area-ellipse-fits", result.get("method"));
    }

    @Test
    public void captureTargetLivePhotoAnalysesTheReturnedCapture() throws Exception {
        Reply reply = call(FACE_DEBUG, "captureTargetLivePhoto", Map.of());
        ShadowActivity.IntentForResult live = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NativePaperRegionLiveActivity.class.getName(), live.intent.getComponent().getClassName());
        // The flag asks the live screen to return its capture instead of handling it itself.
        assertTrue(live.intent.getBooleanExtra("returnCaptureToCaller", false));
        assertEquals(7304, live.requestCode);
        File capture = new File(activity.getCacheDir(), "paper_region_photo_1.jpg");
        Files.write(capture.toPath(), TargetPhoto.jpeg());
        // The capture comes back as a file path extra; after analysis the file is deleted, as the
        // last check shows.
        shadowOf(activity).receiveResult(live.intent, Activity.RESULT_OK, new Intent().putExtra("capturePath", capture.getAbsolutePath()));
        Map result = (Map) reply.await().result();
        assertAnalysed(result, 5);
        assertEquals("android-opencv-caliper", result.get("method"));
        assertFalse(capture.exists());
    }

    @Test
    public void requestChecksRunInOrderMissingThenClosedThenTooLarge() {
        // One byte past 40 MiB, 41,943,041 bytes.
        byte[] tooLarge = new byte[40 * 1024 * 1024 + 1];
        call(RECOGNITION, "analyzeFullRingPhoto", Map.of()).await().assertError("missing_image");
        call(RECOGNITION, "analyzeFullRingPhoto", Map.of("imageBytes", tooLarge)).await().assertError("image_too_large");
        // Width and height alone, without planes or strides, answer missing_frame_args.
        call(RECOGNITION, "analyzeFullRingFrame", Map.of("width", 2, "height", 2)).await().assertError("missing_frame_args");
        controller.pause().stop().destroy();
        // After destroy an empty image still answers missing_image, while an oversized one answers
        // recognition_cancelled instead of image_too_large: the missing check comes first, then
        // the closed check, then the size.
        call(RECOGNITION, "analyzeFullRingPhoto", Map.of("imageBytes", new byte[0])).await().assertError("missing_image");
        call(RECOGNITION, "analyzeFullRingPhoto", Map.of("imageBytes", tooLarge)).await().assertError("recognition_cancelled");
        assertTrue(activity.activeRecognitions.isEmpty());
    }

    @Test
    public void repeatedRequestIdReplacesTheEarlierJob() {
        // With the executor held, both jobs below wait behind the blocking task.
        block(1);
        Reply first = call(RECOGNITION, "analyzeFullRingPhoto", Map.of("imageBytes", TargetPhoto.jpeg(), "requestId", 5));
        Reply second = call(RECOGNITION, "analyzeFullRingPhoto", Map.of("imageBytes", TargetPhoto.jpeg(), "requestId", 5));
        // A second job with the same requestId cancels the first at once, before either has run.
        first.await().assertError("recognition_cancelled");
        assertEquals(1, activity.activeRecognitions.size());
        release.countDown();
        assertRecognised((Map) second.await().result(), 1.0);
        drain();
        // When the cancelled job's task finally runs it must not answer a second time.
        assertEquals(1, first.answers.size());
        assertTrue(activity.activeRecognitions.isEmpty());
    }

    @Test
    public void cancelAnswersTheJobOfItsIdOrEveryJob() {
        block(1);
        Reply one = call(RECOGNITION, "analyzeFullRingPhoto", Map.of("imageBytes", TargetPhoto.jpeg(), "requestId", 1));
        Reply two = call(RECOGNITION, "analyzeFullRingPhoto", Map.of("imageBytes", TargetPhoto.jpeg(), "requestId", 2));
        // Cancelling by id answers null and cancels only that job; the other stays unanswered
        // until the null-argument cancel, which cancels every job.
        assertNull(call(RECOGNITION, "cancelPhotoRecognition", Map.of("requestId", 1)).await().result());
        one.await().assertError("recognition_cancelled");
        assertTrue(two.answers.isEmpty());
        assertNull(call(RECOGNITION, "cancelPhotoRecognition", null).await().result());
        two.await().assertError("recognition_cancelled");
        release.countDown();
        drain();
        // Each reply is answered once, by its cancellation, even after the executor runs the
        // queued tasks.
        assertEquals(1, one.answers.size());
        assertEquals(1, two.answers.size());
        assertTrue(activity.activeRecognitions.isEmpty());
    }

    @Test
    public void fullExecutorAnswersRecognitionBusy() {
        // Three blocking tasks fill the executor, so a new job is refused with recognition_busy
        // and not left registered.
        block(3);
        call(RECOGNITION, "analyzeFullRingPhoto", Map.of("imageBytes", TargetPhoto.jpeg(), "requestId", 9)).await().assertError("recognition_busy");
        assertTrue(activity.activeRecognitions.isEmpty());
        // The face-debug channel is refused too, so both channels share this executor.
        call(FACE_DEBUG, "analyze", Map.of("imageBytes", TargetPhoto.jpeg())).await().assertError("recognition_busy");
    }

    @Test
    public void pickerAndLiveCaptureShareOneBusySlot() {
        // While the picker is open, a capture answers native_camera_busy and another pick
        // native_photo_picker_busy; both kinds of request share one pending slot.
        Reply pick = call(FACE_DEBUG, "pickPhotoAndAnalyze", Map.of());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        call(FACE_DEBUG, "captureTargetLivePhoto", Map.of()).await().assertError("native_camera_busy");
        call(FACE_DEBUG, "pickPhotoAndAnalyze", Map.of()).await().assertError("native_photo_picker_busy");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A cancelled picker answers success with null, freeing the slot for the capture below.
        assertNull(pick.await().result());
        Reply capture = call(FACE_DEBUG, "captureTargetLivePhoto", Map.of());
        ShadowActivity.IntentForResult live = shadowOf(activity).getNextStartedActivityForResult();
        call(FACE_DEBUG, "pickPhotoAndAnalyze", Map.of()).await().assertError("native_photo_picker_busy");
        shadowOf(activity).receiveResult(live.intent, Activity.RESULT_CANCELED, null);
        assertNull(capture.await().result());
        // Both pending results are cleared once their screens have returned.
        assertNull(activity.pendingPhotoResult);
        assertNull(activity.pendingCaptureResult);
    }

    @Test
    public void returnedPickAndCaptureWithoutAPhotoAnswerTheirErrors() throws Exception {
        Reply pick = call(FACE_DEBUG, "pickPhotoAndAnalyze", Map.of());
        // RESULT_OK with no data URI answers native_photo_missing_uri; a URI to a file that does
        // not exist answers native_photo_read_failed.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        pick.await().assertError("native_photo_missing_uri");
        pick = call(FACE_DEBUG, "pickPhotoAndAnalyze", Map.of());
        Uri gone = Uri.fromFile(new File(activity.getCacheDir(), "gone.jpg"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(gone));
        pick.await().assertError("native_photo_read_failed");
        Reply capture = call(FACE_DEBUG, "captureTargetLivePhoto", Map.of());
        // A capture result without a capturePath answers target_live_missing_photo; an empty
        // capture file answers a read failure and is deleted.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        capture.await().assertError("target_live_missing_photo");
        File empty = new File(activity.getCacheDir(), "paper_region_photo_2.jpg");
        assertTrue(empty.createNewFile());
        capture = call(FACE_DEBUG, "captureTargetLivePhoto", Map.of());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("capturePath", empty.getAbsolutePath()));
        capture.await().assertError("target_live_photo_read_failed");
        assertFalse(empty.exists());
    }

    @Test
    public void failedScansAnswerTheErrorCodeOfTheirChannel() {
        // A 64 by 64 frame needs 4,096 Y bytes and 1,024 for each chroma plane, but every plane
        // holds 10, so the scan fails inside the job.
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("width", 64);
        args.put("height", 64);
        args.put("yBytes", new byte[10]);
        args.put("uBytes", new byte[10]);
        args.put("vBytes", new byte[10]);
        for (String stride : List.of("yRowStride", "uRowStride", "vRowStride")) {
            // Y rows are 64 bytes wide, U and V rows half that.
            args.put(stride, stride.startsWith("y") ? 64 : 32);
        }
        for (String stride : List.of("yPixelStride", "uPixelStride", "vPixelStride")) {
            args.put(stride, 1);
        }
        Reply frame = call(RECOGNITION, "analyzeFullRingFrame", args).await();
        frame.assertError("native_full_ring_recognition_failed");
        // The third element of the first answer, the error message, is expected to name an
        // exception.
        assertTrue(((String) frame.answers.get(0)[2]).contains("Exception"));
        // Three bytes are not a decodable image; the face-debug channel answers with its own error
        // code.
        call(FACE_DEBUG, "analyze", Map.of("imageBytes", new byte[]{1, 2, 3}, "fullRingMode", true)).await()
                .assertError("native_target_face_recognition_failed");
    }

    /** The quad is the drawn sheet and the rings' centre the face's, in the scan's centre square at the given scale. */
    private static void assertRecognised(Map result, double scale) {
        assertNotNull(result);
        assertEquals(Boolean.TRUE, result.get("hasQuad"));
        assertEquals(3, ((Number) result.get("ringCount")).intValue());
        float[] quad = (float[]) result.get("quad");
        // The scan keeps the centre square of the photo, so x is shifted by (1280 - 960) / 2 =
        // 160: at scale 1.0 the first corner (292, 140) is expected at (132, 140), within 4
        // pixels.
        double left = (TargetPhoto.WIDTH - TargetPhoto.HEIGHT) / 2.0;
        for (int i = 0; i < 4; i++) {
            assertEquals((TargetPhoto.SHEET[i].x - left) * scale, quad[2 * i], 4 * scale);
            assertEquals(TargetPhoto.SHEET[i].y * scale, quad[2 * i + 1], 4 * scale);
        }
        // The first two values are the ring centre, expected within 3 scaled pixels of the drawn
        // centre.
        double[] ellipse = (double[]) result.get("outerEllipse");
        assertEquals((TargetPhoto.CENTER.x - left) * scale, ellipse[0], 3 * scale);
        assertEquals(TargetPhoto.CENTER.y * scale, ellipse[1], 3 * scale);
        // The drawn face has no arrow holes, so both impact arrays are expected empty.
        assertArrayEquals(new float[0], (float[]) result.get("impactSourcePoints"), 0f);
        assertArrayEquals(new float[0], (float[]) result.get("impactConfidences"), 0f);
    }

    /**
     * Checks the face-debug answer: the engine name, a non-empty image, the expected ring count
     * and at least one debug image.
     */
    private static void assertAnalysed(Map result, int rings) {
        assertNotNull(result);
        assertEquals("android-opencv", result.get("engine"));
        assertTrue(((byte[]) result.get("imageBytes")).length > 0);
        assertEquals(rings, ((Number) result.get("ringCount")).intValue());
        assertFalse(((List) result.get("debugImages")).isEmpty());
    }

    /** Occupies the recognition executor's thread (and its queue, for more than one) until the test releases it. */
    private void block(int tasks) {
        for (int i = 0; i < tasks; i++) {
            // Each task waits on the shared latch; an interrupt ends the wait silently, like a
            // release.
            activity.recognitionExecutor.execute(() -> {
                try {
                    release.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            });
        }
    }

    /**
     * Polls for up to 60 seconds until the executor has no running and no queued task, idling 10
     * ms between checks so answers the tasks post can run.
     */
    private void drain() {
        long end = System.currentTimeMillis() + 60000;
        while (activity.recognitionExecutor.getActiveCount() + activity.recognitionExecutor.getQueue().size() > 0
                && System.currentTimeMillis() < end) {
            CameraScreensTest.idleFor(10);
        }
        // One more idle after the executor empties, for whatever the last task posted.
        CameraScreensTest.idleFor(10);
    }

    private Reply call(String channel, String method, Object arguments) {
        // Uses this test's executor, the Dart end of the activity's engine.
        return CameraScreensTest.call(dart, channel, method, arguments);
    }
}
