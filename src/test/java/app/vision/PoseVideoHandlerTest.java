/*
 * Drives the pose video channel of a MainActivity as the Dart side would: analyzeVideo, cancel,
 * previewFrame, probeVideo and transcodeVideo go through call, and their events are gathered from
 * the pose event channel. The video helper writes a file and registers its metadata and a frame
 * every 50 ms with the retriever shadow, so sampling lands on those timestamps. Probe and
 * transcode tests add extractor tracks and pass-through codecs on top. step only idles the main
 * looper without moving its clock and sleeps so background analysis can run; tearDown resets all
 * three shadows so one test's registrations never serve another.
 */
package app.vision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;

import com.welbedor.app.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The pose video channel (J21 to J24) as the Dart side uses it. Robolectric's retriever and
 * extractor shadows serve the metadata and frames registered here; its codec shadows encode
 * nothing, they copy their input, so the transcode test checks the frames the code fed them.
 */
@RunWith(RobolectricTestRunner.class)
public class PoseVideoHandlerTest {
    private MainActivity activity;
    private DartExecutor dart;
    private final List<Map> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().peer;
        // Unlike the camera test, listen is not sent here; each test sends it itself, so one can
        // first check the answer given before any listener exists.
        dart.setMessageHandler("welbedor/archery_pose_events", (message, reply) -> events.add((Map) ((Object[]) message)[0]));
    }

    @After
    public void tearDown() {
        ShadowMediaMetadataRetriever.reset();
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
    }

    private void listen() {
        new MethodChannel(dart, "welbedor/archery_pose_events").invokeMethod("listen", null, null);
    }

    /** Sends a call and runs the main looper until it is answered: [result] or [code, message]. */
    private Object[] call(String method, Map<String, Object> arguments) {
        return PoseChannels.call(dart, "welbedor/archery_pose_video", method, arguments, PoseVideoHandlerTest::step);
    }

    /** Runs the main looper until an event of the type arrives. */
    private Map await(String type) {
        return PoseChannels.await(events, type, null, null, PoseVideoHandlerTest::step);
    }

    /**
     * idle runs only what is due now without advancing the clock; the sleep gives the analysis
     * thread time to post events.
     */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Event types in arrival order, used to check the exact sequence of frames, progress and done.
     */
    private List<Object> types() {
        List<Object> types = new ArrayList<>();
        for (Map event : events) {
            types.add(event.get("type"));
        }
        return types;
    }

    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** A video file whose duration, size and frames (one every 50 ms) the retriever shadow serves. */
    private String video(String name, long durationMs, int width, int height) throws Exception {
        // The file must exist, since a missing path answers pose_file_missing; the shadows serve
        // metadata and frames by its path.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, 9, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, 18, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, 19, String.valueOf(height));
        // Timestamps 0, 50, ... below durationMs, so a 500 ms clip has ten frames; each is
        // registered both as a scaled frame and a plain one in microseconds, so either retriever
        // lookup finds it.
        for (long timeMs = 0; timeMs < durationMs; timeMs += 50) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(40, 90, 160));
            ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(path), timeMs * 1000L, width, height, frame);
            ShadowMediaMetadataRetriever.addFrame(path, timeMs * 1000L, frame);
        }
        return path;
    }

    @Test
    public void analyzeVideoSendsFramesProgressAndDone() throws Exception {
        String path = video("clip.mp4", 500, 64, 48);
        listen();

        // Interval 100 over 500 ms samples 0, 100, 200, 300 and 400: five frames, which is 10
        // frames a second.
        Object[] reply = call("analyzeVideo", args("path", path, "sessionId", "s1", "intervalMs", 100));
        Map done = await("done");

        assertEquals(args("accepted", true, "sessionId", "s1"), reply[0]);
        // Progress after the first frame and the last one (400 + 100 reaches the 500 ms end).
        assertEquals(Arrays.asList("frame", "progress", "frame", "frame", "frame", "frame", "progress", "done"), types());
        // Event 2 is the second frame, at 100 ms, since a progress event follows the first frame.
        Map frame = events.get(2);
        assertEquals("video", frame.get("source"));
        assertEquals(100L, frame.get("timestampMs"));
        assertEquals(64, frame.get("imageWidth"));
        assertEquals(48, frame.get("imageHeight"));
        assertEquals(false, frame.get("isMirrored"));
        assertEquals(Arrays.asList(), frame.get("landmarks"));
        // Event 6 is the second progress event; it reports the whole 500 ms.
        assertEquals(500L, events.get(6).get("processedMs"));
        assertEquals(false, done.get("cancelled"));
        assertEquals(5, done.get("frameCount"));
        assertEquals(10.0, done.get("sampleFps"));
        assertEquals(done.get("frameCount"), ((Map) done.get("summary")).get("frameCount"));

        // Once it is done the session is over: cancelling it answers false and sends no second done.
        activity.activeSubscription.analysisExecutor.submit(() -> { }).get();
        step();
        assertEquals(false, call("cancel", args("sessionId", "s1"))[0]);
        step();
        // Still eight events: cancelling the finished session added no second done.
        assertEquals(8, events.size());
    }

    @Test
    public void analyzeVideoChecksAndClampsItsArguments() throws Exception {
        String path = video("long.mp4", 1500, 64, 48);

        // Refused before listen, even with valid arguments.
        assertEquals("pose_events_not_ready", call("analyzeVideo", args("path", path, "sessionId", "s"))[0]);
        listen();
        assertEquals("invalid_pose_request", call("analyzeVideo", args("sessionId", "s"))[0]);
        // A blank sessionId counts as missing.
        assertEquals("invalid_pose_request", call("analyzeVideo", args("path", path, "sessionId", " "))[0]);
        // The model heavy is rejected, while full is accepted below.
        assertEquals("invalid_pose_request", call("analyzeVideo", args("path", path, "sessionId", "s", "model", "heavy"))[0]);
        assertEquals("pose_file_missing", call("analyzeVideo", args("path", path + ".gone", "sessionId", "s"))[0]);

        // intervalMs 10 becomes 50 and maxDurationMs 500 becomes 1000: 20 frames of the first second.
        call("analyzeVideo", args("path", path, "sessionId", "s", "model", "full", "intervalMs", 10, "maxDurationMs", 500));
        Map done = await("done");

        assertEquals(50L, done.get("intervalMs"));
        // truncated is true because the processed 1000 ms stop short of the 1500 ms total; 1000 /
        // 50 gives the 20 frames.
        assertEquals(1000L, done.get("processedDurationMs"));
        assertEquals(1500L, done.get("totalDurationMs"));
        assertEquals(true, done.get("truncated"));
        assertEquals(20, done.get("frameCount"));
        // Progress goes with frames 1, 6, 12, 18 and 20.
        List<Object> processed = new ArrayList<>();
        for (Map event : events) {
            if ("progress".equals(event.get("type"))) {
                processed.add(event.get("processedMs"));
            }
        }
        // processedMs of frame n is n × 50 ms: frames 1, 6, 12 and 18 give 50, 300, 600 and 900,
        // and frame 20 gives the 1000 ms limit.
        assertEquals(Arrays.asList(50L, 300L, 600L, 900L, 1000L), processed);
    }

    @Test
    public void cancelEndsOnlyTheNamedSession() throws Exception {
        String path = video("cancel.mp4", 3000, 64, 48);
        listen();
        // A 3000 ms clip at the default settings gives the session enough work that it is still
        // running when cancel arrives.
        call("analyzeVideo", args("path", path, "sessionId", "s2"));

        // Another session id answers false and leaves s2 running.
        assertEquals(false, call("cancel", args("sessionId", "other"))[0]);
        assertEquals(true, call("cancel", args("sessionId", "s2"))[0]);
        // Delivers what the main looper holds, including the done that the cancel sends.
        shadowOf(Looper.getMainLooper()).idle();

        // Events the cancelled session queued are dropped; only the cancel's own done arrives.
        assertEquals(Arrays.asList("done"), types());
        assertEquals(true, events.get(0).get("cancelled"));
        assertEquals("s2", events.get(0).get("sessionId"));
    }

    @Test
    public void previewFrameDecodesTheAnalysedVideo() throws Exception {
        String path = video("preview.mp4", 200, 64, 48);
        listen();
        // Before any video has been analysed there is nothing to decode, so the answer is a null
        // success.
        assertArrayEquals(new Object[]{null}, call("previewFrame", args("positionMs", 0)));

        call("analyzeVideo", args("path", path, "sessionId", "s3", "intervalMs", 50, "includePreview", true));
        await("done");
        // A negative position is accepted and still yields image bytes from the analysed video.
        Object[] preview = call("previewFrame", args("positionMs", -40));

        assertTrue(preview[0] instanceof byte[]);
        // Every second frame carries a preview JPEG.
        assertFalse(events.get(0).containsKey("preview"));
        assertTrue(events.get(2).get("preview") instanceof byte[]);
    }

    @Test
    public void probeVideoDescribesTheFirstVideoTrack() throws Exception {
        String path = video("probe.mp4", 2500, 16, 16);
        // An audio track comes first, so the probe has to pass over it to reach the video track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[0]);
        MediaFormat format = MediaFormat.createVideoFormat("video/hevc", 1920, 1080);
        format.setLong(MediaFormat.KEY_DURATION, 2500000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
        // The video format carries no rotation, so the 90 in the reply comes from this retriever
        // entry.
        ShadowMediaMetadataRetriever.addMetadata(path, 24, "90");

        // Width and height come from the track format rather than the 16x16 retriever size, and
        // durationMs is KEY_DURATION 2500000 µs divided by 1000.
        assertEquals(args("mime", "video/hevc", "width", 1920, "height", 1080, "durationMs", 2500L, "rotation", 90),
                call("probeVideo", args("path", path))[0]);
        // A missing file answers null as a success, not an error.
        assertNull(call("probeVideo", args("path", path + ".gone"))[0]);
    }

    @Test
    public void transcodeVideoWritesAPreviewMp4() throws Exception {
        String path = video("transcode.mp4", 1000, 16, 16);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        format.setLong(MediaFormat.KEY_DURATION, 1000000L);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 19);
        // One I420 frame, mid grey: luma 128, chroma 128.
        byte[] frame = new byte[1920 * 1080 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, frame);
        // Decoder and encoder buffers each hold one whole frame, at source and target size.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(frame.length, frame.length, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(960 * 540 * 3 / 2, 960 * 540 * 3 / 2, (in, out) -> out.put(in)));
        listen();

        Object[] reply = call("transcodeVideo", args("path", path));

        File output = new File((String) reply[0]);
        // The output goes to the cache directory under a pose_preview_ name followed by digits.
        assertEquals(activity.getCacheDir(), output.getParentFile());
        assertTrue(output.getName().matches("pose_preview_\\d+\\.mp4"));
        // The encoder got the frame scaled to 960x540 and back in YUV: grey stays grey.
        byte[] written = Files.readAllBytes(output.toPath());
        assertEquals(960 * 540 * 3 / 2, written.length);
        // Byte 0 is the first luma byte and byte 960 × 540 = 518400 is the first chroma byte; both
        // stay 128.
        assertEquals(128, written[0] & 0xFF);
        assertEquals(128, written[960 * 540] & 0xFF);
        // Two transcode events; the last reports progress 1 as a Float.
        assertEquals(Arrays.asList("transcode", "transcode"), types());
        assertEquals(1F, events.get(1).get("progress"));

        // A missing source answers null rather than an error.
        assertNull(call("transcodeVideo", args("path", path + ".gone"))[0]);
    }
}
