/*
 * Drives each camera screen the way a user reaches it. The test sends Dart-side method channel
 * calls through the engine's executor, builds any activity started for result from its recorded
 * intent, and feeds that activity's result back into MainActivity. The static helpers here
 * (startOnCamera, call, pushes, idleFor, idleUntil and Reply) are shared with CameraRulesTest.
 * Answers and state pushes arrive through the main looper and background work, so every wait goes
 * through idleUntil, which advances the looper in 10 ms steps alongside real time for at most 60
 * seconds.
 */
package com.welbedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import app.engine.VisionEngine;
import app.vision.DelayedCameraPlatformView;

import cameraprovider.CameraHandle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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

/**
 * The camera jobs (J8, J13, J14, J17, J18), each started as its user starts it, on the stand-in
 * camera that shows the test's photo of a target face.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YuvImageJpegShadow.class)
public final class CameraScreensTest {
    static final String ACTION_VIDEO = "arrow_score_app/action_video";
    static final String FACE_DEBUG = "arrow_score_app/native_target_face_debug";
    /**
     * Platform view types double as channel prefixes: a view created with id 7 answers on the type
     * followed by "_7".
     */
    static final String FULL_RING_CAMERA = "arrow_score_app/native_full_ring_camera";
    static final String DELAYED_CAMERA = "arrow_score_app/native_delayed_camera";

    MainActivity activity;
    FlutterEngine engine;
    DartExecutor dart;

    @Before
    public void start() throws Exception {
        activity = startOnCamera();
        engine = activity.getFlutterEngine();
        dart = engine.getDartExecutor().peer;
    }

    /** MainActivity as the start command starts it, with camera permission and the test's target photo in the camera. */
    static MainActivity startOnCamera() throws Exception {
        VisionEngine.initialize();
        // The photo is written to a temporary file that CameraHandle reads through the system
        // property; stop clears the property, and the file is removed when the JVM exits.
        File photo = File.createTempFile("target-face", ".jpg");
        photo.deleteOnExit();
        Files.write(photo.toPath(), TargetPhoto.jpeg());
        System.setProperty(CameraHandle.IMAGE_PROPERTY, photo.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // setup drives the activity through create, start and resume, so its engine and channels
        // exist when the test begins.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        // engine stays null if start failed before assigning it, and the image property must still
        // be cleared then.
        if (engine != null) {
            engine.getPlatformViewsController().disposeAllViews();
        }
        System.clearProperty(CameraHandle.IMAGE_PROPERTY);
    }

    @Test
    public void actionVideoRecordsUntilStoppedAndReturnsTheSavedFile() {
        Reply reply = call(dart, ACTION_VIDEO, "captureLowQualityVideo", Map.of("maxDurationMs", 5000));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // MainActivity starts the recording screen with request code 7307; the result later fed
        // back must match this intent.
        assertEquals(7307, started.requestCode);
        // Robolectric only records the started intent, so the screen is built from it by hand.
        ActionVideoCaptureActivity screen = Robolectric.buildActivity(ActionVideoCaptureActivity.class, started.intent).setup().get();
        // The start button stays disabled until the camera is ready, so clicking earlier would do
        // nothing.
        idleUntil(() -> screen.startButton.isEnabled());
        screen.startButton.performClick();
        idleFor(600);
        screen.stopButton.performClick();
        idleUntil(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        File recorded = new File(shadow.getResultIntent().getStringExtra("result_path"));
        assertTrue(recorded.length() > 0);
        // Feeding the result back makes MainActivity copy the recording into an action_videos
        // folder and answer the pending call with the copy's path; the copy must have the same
        // length as the recording.
        shadowOf(activity).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        File copy = new File((String) reply.await().result());
        assertEquals("action_videos", copy.getParentFile().getName());
        assertEquals(recorded.length(), copy.length());
    }

    @Test
    public void liveScreenReturnsTheCameraImageThatMainActivityAnalyses() {
        Reply reply = call(dart, FACE_DEBUG, "captureTargetLivePhoto", Map.of("fullRingMode", true));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        NativePaperRegionLiveActivity screen = Robolectric.buildActivity(NativePaperRegionLiveActivity.class, started.intent).setup().get();
        // Waits for a fixed marker in the status text, by which point the screen has submitted at
        // least one frame for analysis.
        idleUntil(() -> screen.statusView.getText().toString().contains("\u4efb\u52a1 \u63d0\u4ea4"));
        assertTrue(screen.submittedFrames > 0);
        screen.captureButton.performClick();
        idleUntil(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("capturePath");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the dimensions, so checking the width against the target
        // photo's shows the full camera image was returned.
        BitmapFactory.decodeFile(path, bounds);
        assertEquals(TargetPhoto.WIDTH, bounds.outWidth);
        shadowOf(activity).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        Map result = (Map) reply.await().result();
        assertTrue(((byte[]) result.get("imageBytes")).length > 0);
        // Once MainActivity has answered with the image bytes, the capture file passed through the
        // intent is gone.
        assertFalse(new File(path).exists());
    }

    @Test
    public void liveScreenShowsItsPhotoResultThenReturnsToLive() {
        // Started directly rather than for result, so after capturing the screen shows its own
        // result instead of finishing.
        Intent intent = new Intent(activity, NativePaperRegionLiveActivity.class);
        ActivityController<NativePaperRegionLiveActivity> controller = Robolectric.buildActivity(NativePaperRegionLiveActivity.class, intent).setup();
        NativePaperRegionLiveActivity screen = controller.get();
        idleUntil(() -> screen.captureUseCase != null);
        screen.captureButton.performClick();
        // Waits for the return button to be shown with resultReady false before checking the
        // result view.
        idleUntil(() -> screen.returnLiveButton.getVisibility() == View.VISIBLE && !screen.resultReady);
        assertTrue(screen.statusView.getText().toString().startsWith("\u7167\u7247\u8bc6\u522b\u7ed3\u679c"));
        assertNotNull(screen.resultPhotoView.bitmap);
        assertEquals(View.GONE, screen.cameraLayer.getVisibility());
        // Returning must rebind capture, show the camera layer again, hide the result layer and
        // re-enable the capture button.
        screen.returnLiveButton.performClick();
        idleUntil(() -> screen.captureUseCase != null);
        assertEquals(View.VISIBLE, screen.cameraLayer.getVisibility());
        assertEquals(View.GONE, screen.resultLayer.getVisibility());
        assertTrue(screen.captureButton.isEnabled());
    }

    @Test
    public void targetCameraViewPushesItsStateAndAnswersCaptureAndAnalyze() {
        // The listener is registered before the view is created, so the first state pushes are not
        // missed.
        List<Map> pushes = pushes(dart, FULL_RING_CAMERA + "_7");
        engine.getPlatformViewsController().createView(FULL_RING_CAMERA, 7, Map.of("expectedArrowCount", 3));
        idleUntil(() -> pushes.stream().anyMatch(state -> Boolean.TRUE.equals(state.get("ready"))));
        idleUntil(() -> pushes.stream().anyMatch(state -> Boolean.TRUE.equals(state.get("hasQuad"))));
        Map result = (Map) call(dart, FULL_RING_CAMERA + "_7", "captureAndAnalyze", null).await().result();
        assertEquals(Boolean.TRUE, result.get("hasQuad"));
        Map timings = (Map) result.get("timings");
        assertTrue(timings.keySet().containsAll(List.of("captureMs", "cameraPauseMs", "analysisQueueWaitMs", "fileReadMs", "totalMs")));
        // After captureAndAnalyze the preview is paused and ready is false until resumePreview,
        // after which ready becomes true again.
        assertEquals(Boolean.FALSE, ((Map) call(dart, FULL_RING_CAMERA + "_7", "getState", null).await().result()).get("ready"));
        call(dart, FULL_RING_CAMERA + "_7", "resumePreview", null).await();
        idleUntil(() -> Boolean.TRUE.equals(((Map) call(dart, FULL_RING_CAMERA + "_7", "getState", null).await().result()).get("ready")));
    }

    @Test
    public void delayedCameraShowsTheCameraAfterTheDelay() {
        List<Map> pushes = pushes(dart, DELAYED_CAMERA + "_8");
        DelayedCameraPlatformView view = (DelayedCameraPlatformView) engine.getPlatformViewsController()
                .createView(DELAYED_CAMERA, 8, Map.of("delaySeconds", 1, "useFrontCamera", false));
        // Frames already arrive while the delay runs, but the state reports buffering and nothing
        // is drawn yet.
        idleUntil(() -> view.cameraFramesSeen > 0);
        Map early = (Map) call(dart, DELAYED_CAMERA + "_8", "getState", null).await().result();
        assertEquals(Boolean.TRUE, early.get("buffering"));
        assertEquals(null, view.imageView.getDrawable());
        idleUntil(() -> pushes.stream().anyMatch(state -> Boolean.FALSE.equals(state.get("buffering"))));
        Map state = (Map) call(dart, DELAYED_CAMERA + "_8", "getState", null).await().result();
        assertEquals(Boolean.TRUE, state.get("ready"));
        // A 1-second delay must leave at least 0.9 seconds buffered once buffering ends, with
        // sampled frames and an image drawn.
        assertTrue(((Number) state.get("bufferedSeconds")).doubleValue() >= 0.9);
        assertTrue(((Number) state.get("sampledFrames")).longValue() > 0);
        assertNotNull(view.imageView.getDrawable());
    }

    /**
     * Each incoming call is answered with success(null), so the native sender's call completes
     * even for methods other than onStateChanged. The copy-on-write list lets idleUntil stream
     * over it while the handler adds to it.
     */
    static List<Map> pushes(DartExecutor dart, String channel) {
        List<Map> pushes = new CopyOnWriteArrayList<>();
        new MethodChannel(dart, channel).setMethodCallHandler((call, result) -> {
            if (call.method.equals("onStateChanged")) {
                pushes.add((Map) call.arguments);
            }
            result.success(null);
        });
        return pushes;
    }

    /**
     * Returns before any answer arrives; callers use await to run the looper until one does.
     */
    static Reply call(DartExecutor dart, String channel, String method, Object arguments) {
        Reply reply = new Reply();
        new MethodChannel(dart, channel).invokeMethod(method, arguments, reply);
        return reply;
    }

    /** Runs the app for the given time: the main looper's tasks, its clock along with real time. */
    static void idleFor(long millis) {
        // The do-while makes idleFor(0) still run one pass: a 10 ms looper advance and a 10 ms
        // sleep.
        long end = System.currentTimeMillis() + millis;
        do {
            // Advancing the looper clock by 10 ms and then sleeping 10 ms lets background threads
            // make progress while looper time keeps pace with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    static void idleUntil(BooleanSupplier condition) {
        // Fails with "timed out" if the condition stays false for 60 seconds of real time.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(0);
        }
    }

    /** What the Dart side receives for one call: {result}, {code, message, details}, or an empty array for notImplemented. */
    static final class Reply implements MethodChannel.Result {
        /**
         * Copy-on-write because answers may be added while the test thread reads the list.
         */
        final List<Object[]> answers = new CopyOnWriteArrayList<>();

        @Override
        public void success(Object result) {
            answers.add(new Object[]{result});
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answers.add(new Object[]{errorCode, errorMessage, errorDetails});
        }

        @Override
        public void notImplemented() {
            answers.add(new Object[0]);
        }

        /**
         * Waits only for the first answer; assertions that no second answer arrives read answers
         * directly.
         */
        Reply await() {
            idleUntil(() -> !answers.isEmpty());
            return this;
        }

        /**
         * Looks only at the first answer and fails if it is an error (three entries) or
         * notImplemented (none).
         */
        Object result() {
            Object[] answer = answers.get(0);
            assertEquals("expected a result, got " + Arrays.toString(answer), 1, answer.length);
            return answer[0];
        }

        void assertError(String code) {
            Object[] answer = answers.get(0);
            assertEquals(Arrays.toString(answer), 3, answer.length);
            assertEquals(code, answer[0]);
        }
    }
}
