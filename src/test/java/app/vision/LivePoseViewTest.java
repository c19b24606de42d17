/*
 * Drives the pose camera platform view of a MainActivity through the same method and event
 * channels the Dart side uses, and checks the event maps it publishes. setUp writes a solid 64x48
 * PNG and points the welbedor.camera.image property at it; startupFailuresPauseTheView clears that
 * property to get a camera with no frames. setUp also collects every pose event, sends listen so
 * events flow, and adds a pass-through AVC encoder; tearDown disposes the views and undoes the
 * property and codecs. Each test opens a view and then alternates calls or awaits with step, which
 * moves the main looper's clock and sleeps so the camera and analyzer threads can progress.
 */
package app.vision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;

import com.welbedor.app.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The live pose camera view (J19) and its skeleton recording (J20) as the Dart side uses them. The
 * camera stand-in shows a 64x48 picture and the pose landmarker stand-in finds no pose, so frames
 * carry no landmarks. Robolectric's codec shadow encodes nothing (it copies its input), so the
 * recording test checks the frames the code fed it, what was published and the statuses around it.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePoseViewTest {
    /**
     * Kept so tests can drive the host activity's pause and resume separately from the view's own
     * pause and resume calls.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DartExecutor dart;
    /**
     * Every event map in arrival order; the handler takes element 0 of the decoded message array,
     * which is the event itself.
     */
    private final List<Map> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The picture's size is what every frame reports as imageWidth 64 and imageHeight 48.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 120, 200));
        File image = File.createTempFile("camera", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("welbedor.camera.image", image.getAbsolutePath());
        // setup() runs the activity through create, start and resume, so the Flutter engine and
        // its platform views controller exist before any view is opened.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor().peer;
        dart.setMessageHandler("welbedor/archery_pose_events", (message, reply) -> events.add((Map) ((Object[]) message)[0]));
        // Sent with no result callback because its answer is never checked; PoseVideoHandlerTest
        // shows calls refused with pose_events_not_ready before listen.
        new MethodChannel(dart, "welbedor/archery_pose_events").invokeMethod("listen", null, null);
        // Input and output buffers of 8192 bytes fit one 64x48 NV12 frame of 4608 bytes, so each
        // frame passes through whole.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() {
        // Disposes whatever views the test opened so none carries over into the next test's
        // activity.
        activity.getFlutterEngine().getPlatformViewsController().disposeAllViews();
        System.clearProperty("welbedor.camera.image");
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * The viewId picks the view's method channel: view 1 answers on
     * welbedor/archery_pose_camera_1, the channel call uses.
     */
    private void open(int viewId, Map<String, Object> params) {
        activity.getFlutterEngine().getPlatformViewsController().createView("welbedor/archery_pose_camera", viewId, params);
    }

    /** Lets the main looper's clock run for 20 ms while the camera and analyzer threads work. */
    private void step() {
        // idleFor runs everything due within the next 20 ms of looper time; the real sleep gives
        // the other threads wall time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a call on view 1's channel and runs until it is answered: [result] or [code, message]. */
    private Object[] call(String method, Map<String, Object> arguments) {
        return PoseChannels.call(dart, "welbedor/archery_pose_camera_1", method, arguments, this::step);
    }

    /** Runs until an event of the type (and, if given, with the value under key) has arrived. */
    private Map await(String type, String key, Object value) {
        return PoseChannels.await(events, type, key, value, this::step);
    }

    /**
     * Counts events whose type field equals type, across everything received so far.
     */
    private int count(String type) {
        int count = 0;
        for (Map event : events) {
            if (type.equals(event.get("type"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * One entry per event of that type, in arrival order, with null where the event lacks the key.
     */
    private List<Object> values(String type, String key) {
        List<Object> values = new ArrayList<>();
        for (Map event : events) {
            if (type.equals(event.get("type"))) {
                values.add(event.get(key));
            }
        }
        return values;
    }

    /**
     * Keys and values alternate; the same helper builds arguments and expected replies, which are
     * compared with map equality, so entry order never matters.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void liveViewSendsPoseFramesAndZooms() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Facing front is what makes the frames report isMirrored true.
        open(1, args("sessionId", "live", "facing", "front"));

        Map frame = await("frame", null, null);

        assertEquals("live", frame.get("source"));
        assertEquals("live", frame.get("sessionId"));
        assertEquals(64, frame.get("imageWidth"));
        assertEquals(48, frame.get("imageHeight"));
        assertEquals(true, frame.get("isMirrored"));
        assertEquals(Arrays.asList(), frame.get("landmarks"));
        // With the permission granted before opening, the view reports only the viewport and
        // camera stages, with no permission stage.
        assertEquals(Arrays.asList("viewport", "camera"), values("status", "stage"));
        assertEquals(args("type", "zoom", "source", "live", "sessionId", "live", "minZoomRatio", 1.0, "maxZoomRatio", 10.0, "zoomRatio", 1.0),
                await("zoom", null, null));
        // The reply echoes the applied ratio; the following zoom event carrying 2.5 shows the
        // change reached the camera state.
        assertEquals(args("zoomRatio", 2.5), call("setZoomRatio", args("ratio", 2.5))[0]);
        await("zoom", "zoomRatio", 2.5);
    }

    @Test
    public void recordingSavesTheSkeletonVideoToTheGallery() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(1, args());
        await("frame", null, null);

        // stopRecording is sent right after start answers, and start answers once the first frame
        // is encoded or the recording ended, so the stop has at least one frame to save.
        Object[] started = call("startRecording", args("drawHand", "left"));
        Object[] stopped = call("stopRecording", null);

        assertEquals(args("accepted", true, "includesPose", true), started[0]);
        await("recording", "status", "saved");
        assertEquals(Arrays.asList("starting", "recording", "stopping", "saved"), values("recording", "status"));
        Uri saved = Uri.parse((String) stopped[0]);
        // Each status appears once, so uri value 3 belongs to the saved event and must equal the
        // uri stop returned.
        assertEquals(saved.toString(), values("recording", "uri").get(3));
        try (Cursor row = activity.getContentResolver().query(saved, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("video/mp4", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals("Movies/示例应用", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
            // IS_PENDING 0 means the MediaStore entry was published rather than left pending.
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
        }
        // The codec shadow passes each 64x48 NV12 frame through whole: 4608 bytes a frame.
        try (InputStream video = activity.getContentResolver().openInputStream(saved)) {
            int length = video.readAllBytes().length;
            // A positive length that is a multiple of 4608 shows at least one frame and no partial
            // frame reached the file.
            assertTrue(length > 0 && length % 4608 == 0);
        }
    }

    @Test
    public void viewCallsCheckTheirArguments() {
        // An unknown model at creation does not throw; it is reported as an error event with code
        // invalid_pose_camera.
        open(2, args("model", "heavy"));
        assertEquals("invalid_pose_camera", await("error", null, null).get("code"));

        // Permission not granted yet: the view waits in the permission stage, not ready.
        open(1, args());
        await("status", "stage", "permission");
        // Error replies are [code, message], so element 0 is the code.
        assertEquals("pose_zoom_not_ready", call("setZoomRatio", args("ratio", 2.0))[0]);
        assertEquals("pose_recording_not_ready", call("startRecording", null)[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants the permission and then reports the result through the activity's permission
        // callback, after which the view moves on to frames.
        activity.onRequestPermissionsResult(7305, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        await("frame", null, null);

        assertEquals("invalid_pose_facing", call("setFacing", args("facing", "side"))[0]);
        assertEquals("invalid_pose_model", call("setModel", args("model", "heavy"))[0]);
        assertEquals("invalid_pose_zoom", call("setZoomRatio", args("ratio", -1.0))[0]);
        assertEquals("invalid_pose_zoom", call("setZoomRatio", args())[0]);
        // A ratio above the 10.0 maximum is clamped and answered as success, while negative or
        // missing ratios are errors.
        assertEquals(args("zoomRatio", 10.0), call("setZoomRatio", args("ratio", 50.0))[0]);
        assertEquals("invalid_pose_draw_hand", call("startRecording", args("drawHand", "both"))[0]);
        assertArrayEquals(new Object[]{"pose_recording_failed", "当前没有正在录制的视频"}, call("stopRecording", null));
        // Once a recording runs, facing and model changes are refused with pose_recording_busy
        // even for valid values.
        call("startRecording", null);
        assertEquals("pose_recording_busy", call("setFacing", args("facing", "front"))[0]);
        assertEquals("pose_recording_busy", call("setModel", args("model", "full"))[0]);
    }

    /** Runs the main looper with its clock standing still while the other threads work. */
    private void standStill(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void framesAreThrottledToTwelveASecond() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(1, args());
        await("frame", null, null);
        // Lets a frame already on its way arrive before the baseline count is taken.
        standStill(20);
        int frames = count("frame");

        // The camera goes on at about 30 frames a second, but no 83 ms pass on the clock.
        standStill(30);
        assertEquals(frames, count("frame"));
        // 90 ms passes the 83 ms gap of 12 frames a second (1000 / 12 ≈ 83.3), so exactly one more
        // frame may be published.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(90));
        // Polls up to 200 rounds because the analyzer thread delivers that frame asynchronously.
        for (int i = 0; i < 200 && count("frame") == frames; i++) {
            standStill(1);
        }
        standStill(20);
        // Twenty more still rounds add nothing, since the clock has not moved again.
        assertEquals(frames + 1, count("frame"));
    }

    @Test
    public void pauseAndLifecycleStopTheCamera() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(1, args());
        await("frame", null, null);

        assertArrayEquals(new Object[]{null}, call("pause", null));
        // Cleared so the counts below cover only what happens after the user pause.
        events.clear();
        step();
        // A user pause holds over the host's pause and resume.
        controller.pause();
        controller.resume();
        for (int i = 0; i < 20; i++) {
            step();
        }
        // The user pause still holds after the host resumes, so no frame is sent; both pauses are
        // reported, user first.
        assertEquals(0, count("frame"));
        assertEquals(Arrays.asList("user", "lifecycle"), values("paused", "reason"));

        assertArrayEquals(new Object[]{null}, call("resume", null));
        await("frame", null, null);
        events.clear();
        // With no user pause in place, the host's pause alone stops frames and its resume brings
        // them back.
        controller.pause();
        step();
        assertEquals(Arrays.asList("lifecycle"), values("paused", "reason"));
        controller.resume();
        await("frame", null, null);
    }

    @Test
    public void startupFailuresPauseTheView() {
        open(1, args());
        await("status", "stage", "permission");
        // A denial turns into an error event and a paused event with reason permission.
        activity.onRequestPermissionsResult(7305, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("pose_camera_permission_denied", await("error", null, null).get("code"));
        assertEquals(Arrays.asList("permission"), values("paused", "reason"));

        // A camera that sends no frame leaves the start in its camera stage until the 35 s run out.
        System.clearProperty("welbedor.camera.image");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        events.clear();
        assertArrayEquals(new Object[]{null}, call("resume", null));
        await("status", "stage", "camera");
        // Advancing the clock 36 s passes the 35 s start limit at once, so the camera error
        // follows, with a diagnostic naming the camera stage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        Map error = await("error", null, null);
        assertEquals("camera_not_available", error.get("code"));
        assertEquals("camera", ((Map) error.get("diagnostic")).get("stage"));
        assertEquals(Arrays.asList("error"), values("paused", "reason"));
    }
}
