/*
 * Checks the limits the camera platform views and the action video screen keep, reusing the
 * channel and looper helpers from CameraScreensTest. Each test starts from MainActivity with
 * camera permission granted and the target photo set as the camera image by startOnCamera. Most
 * checks send method channel calls and read the answers a Reply collects, while the size checks
 * run a photo capture task directly on a view with a prepared file. Teardown disposes every
 * platform view and clears the image property, so no view or camera source carries into the next
 * test.
 */
package com.welbedor.app;

import static com.welbedor.app.CameraScreensTest.ACTION_VIDEO;
import static com.welbedor.app.CameraScreensTest.DELAYED_CAMERA;
import static com.welbedor.app.CameraScreensTest.FULL_RING_CAMERA;
import static com.welbedor.app.CameraScreensTest.call;
import static com.welbedor.app.CameraScreensTest.idleFor;
import static com.welbedor.app.CameraScreensTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.vision.CancellationToken;
import app.vision.PendingCapture;
import app.vision.PhotoCaptureTask;
import app.vision.TargetCameraView;

import cameraprovider.CameraHandle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import start.YuvImageJpegShadow;
import org.robolectric.shadows.ShadowActivity;

/** The rules the camera jobs rest on: capture size, busy and not-ready captures, the delay, the zoom, the countdown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YuvImageJpegShadow.class)
public final class CameraRulesTest {
    private MainActivity activity;
    private FlutterEngine engine;
    private DartExecutor dart;

    @Before
    public void start() throws Exception {
        activity = CameraScreensTest.startOnCamera();
        engine = activity.getFlutterEngine();
        dart = engine.getDartExecutor().peer;
    }

    @After
    public void stop() {
        // Disposes every view the test created, so no camera binding outlives the test.
        engine.getPlatformViewsController().disposeAllViews();
        System.clearProperty(CameraHandle.IMAGE_PROPERTY);
    }

    @Test
    public void capturedPhotoMustHoldOneByteToFortyMebibytes() throws Exception {
        TargetCameraView view = (TargetCameraView) engine.getPlatformViewsController().createView(FULL_RING_CAMERA, 1, null);
        // Both ends of the size range are checked: 0 bytes and 40 * 1024 * 1024 + 1 = 41,943,041
        // bytes are answered with photo_capture_failed.
        assertEquals("photo_capture_failed", capture(view, 0).answers.get(0)[0]);
        assertEquals("photo_capture_failed", capture(view, 40 * 1024 * 1024 + 1).answers.get(0)[0]);
        // The upper bound is inclusive: exactly 41,943,040 bytes come back whole as a byte array
        // of that length, as does a 1-byte file.
        assertEquals(40 * 1024 * 1024, ((byte[]) capture(view, 40 * 1024 * 1024).result()).length);
        assertEquals(1, ((byte[]) capture(view, 1).result()).length);
    }

    @Test
    public void captureIsRefusedUntilBoundAndWhileAnotherRuns() {
        // Without camera permission the view never binds, so a capture on channel _2 is answered
        // with camera_not_ready.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        engine.getPlatformViewsController().createView(FULL_RING_CAMERA, 2, null);
        call(dart, FULL_RING_CAMERA + "_2", "captureAndAnalyze", null).await().assertError("camera_not_ready");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        TargetCameraView view = (TargetCameraView) engine.getPlatformViewsController().createView(FULL_RING_CAMERA, 3, null);
        // Waits for binding first; a capture sent before it would be refused as not ready rather
        // than exercise the busy rule.
        idleUntil(() -> view.bound);
        CameraScreensTest.Reply first = call(dart, FULL_RING_CAMERA + "_3", "captureAndAnalyze", null);
        // The first captureAndAnalyze is still open here, so a second capture is refused with
        // camera_busy instead of being queued.
        call(dart, FULL_RING_CAMERA + "_3", "capturePhoto", null).await().assertError("camera_busy");
        call(dart, FULL_RING_CAMERA + "_3", "cancelAnalysis", null).await();
        // Cancelling answers the open call with recognition_cancelled; the later idle second and
        // the size check prove no second answer follows.
        first.await().assertError("recognition_cancelled");
        idleFor(1000);
        assertEquals(1, first.answers.size());
    }

    @Test
    public void delayIsWholeSecondsFromOneToFifteenAndDefaultsToFive() {
        Map<String, Object> args = new HashMap<>();
        // Out-of-range delays are clamped: 0 becomes 1 and 30 becomes 15, while 2.7 is cut to 2
        // rather than rounded to 3. With no arguments the view uses 5 seconds and the front
        // camera.
        args.put("delaySeconds", 0);
        assertEquals(1, delayedState(11, args).get("delaySeconds"));
        args.put("delaySeconds", 30);
        assertEquals(15, delayedState(12, args).get("delaySeconds"));
        args.put("delaySeconds", 2.7);
        assertEquals(2, delayedState(13, args).get("delaySeconds"));
        Map state = delayedState(14, null);
        assertEquals(5, state.get("delaySeconds"));
        assertEquals(Boolean.TRUE, state.get("useFrontCamera"));
    }

    @Test
    public void zoomIsHeldBetweenTheCameraMinimumAndEight() {
        TargetCameraView view = (TargetCameraView) engine.getPlatformViewsController().createView(FULL_RING_CAMERA, 4, null);
        String channel = FULL_RING_CAMERA + "_4";
        // A call without zoomRatio is rejected with missing_zoom even before the camera is bound.
        call(dart, channel, "setZoomRatio", Map.of()).await().assertError("missing_zoom");
        idleUntil(() -> view.bound);
        // A ratio of 20 is held at 8.0, which is also the reported maxZoom; 0.5 is raised to 1.0,
        // the camera's minimum here.
        call(dart, channel, "setZoomRatio", Map.of("zoomRatio", 20)).await();
        Map state = (Map) call(dart, channel, "getState", null).await().result();
        assertEquals(8.0, state.get("maxZoom"));
        assertEquals(8.0, state.get("zoom"));
        call(dart, channel, "setZoomRatio", Map.of("zoomRatio", 0.5)).await();
        assertEquals(1.0, ((Map) call(dart, channel, "getState", null).await().result()).get("zoom"));
    }

    @Test
    public void countdownIsOneToOneHundredTwentySecondsAndStopsTheRecording() {
        // 600000 ms is ten minutes, which is capped at 120 seconds, so the countdown text ends in
        // 02:00.
        call(dart, ACTION_VIDEO, "captureLowQualityVideo", Map.of("maxDurationMs", 600000));
        ShadowActivity.IntentForResult longest = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<ActionVideoCaptureActivity> capped = Robolectric.buildActivity(ActionVideoCaptureActivity.class, longest.intent).setup();
        assertEquals("\u5269\u4f59 02:00", capped.get().countdownView.getText().toString());
        // The capped screen is torn down and a cancelled result is fed back, so the first pending
        // call is answered before the next one starts.
        capped.pause().stop().destroy();
        shadowOf(activity).receiveResult(longest.intent, Activity.RESULT_CANCELED, null);

        // 10 ms is raised to the 1-second minimum shown as 00:01; with no stop press, the
        // countdown alone ends recording and the screen finishes with RESULT_OK and a non-empty
        // file.
        call(dart, ACTION_VIDEO, "captureLowQualityVideo", Map.of("maxDurationMs", 10));
        ShadowActivity.IntentForResult shortest = shadowOf(activity).getNextStartedActivityForResult();
        ActionVideoCaptureActivity screen = Robolectric.buildActivity(ActionVideoCaptureActivity.class, shortest.intent).setup().get();
        assertEquals("\u5269\u4f59 00:01", screen.countdownView.getText().toString());
        idleUntil(() -> screen.startButton.isEnabled());
        screen.startButton.performClick();
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(new File(shadowOf(screen).getResultIntent().getStringExtra("result_path")).length() > 0);
    }

    /**
     * Makes a file of exactly size bytes with setLength and gives the view a pending capture with
     * its capturing flag set. It then runs the capture task synchronously on the test thread and
     * returns the collected answer.
     */
    private CameraScreensTest.Reply capture(TargetCameraView view, int size) throws Exception {
        File photo = new File(activity.getCacheDir(), "formal_target_" + size + ".jpg");
        try (RandomAccessFile file = new RandomAccessFile(photo, "rw")) {
            file.setLength(size);
        }
        CameraScreensTest.Reply reply = new CameraScreensTest.Reply();
        PendingCapture pending = new PendingCapture(new CancellationToken(), reply);
        view.pendingCapture = pending;
        view.capturing = true;
        new PhotoCaptureTask(pending, view, System.nanoTime(), photo, false, 0L, 0L, System.nanoTime(), reply).run();
        reply.await();
        // The task must delete the photo file whether it answered with bytes or with
        // photo_capture_failed.
        assertTrue(!photo.exists());
        return reply;
    }

    /**
     * Each call needs its own view id, because the state is read on the channel named by the view
     * type, an underscore and the id.
     */
    private Map delayedState(int id, Map<String, Object> args) {
        engine.getPlatformViewsController().createView(DELAYED_CAMERA, id, args);
        return (Map) call(dart, DELAYED_CAMERA + "_" + id, "getState", null).await().result();
    }
}
