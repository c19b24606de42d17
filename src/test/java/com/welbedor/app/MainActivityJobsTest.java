/*
 * Checks MainActivity's channel jobs one per test through DartSide, reading the answers and the
 * side effects Robolectric's shadows expose: started intents, the vibrator, media rows, files on
 * disk. Diagnostics are reset before each activity is built so context and crash data from one
 * test cannot reach the next.
 */
package com.welbedor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import app.vision.StabilityDiagnostics;
import app.vision.CrashReportHandler;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** One job a test, each started the way the Dart side starts it: a call on MainActivity's channel. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    private DartSide dart;

    @Before
    public void start() {
        // Comes before DartSide builds the activity, so the reset cannot wipe anything the new
        // activity records while it starts.
        ChannelRulesTest.resetDiagnostics();
        dart = new DartSide();
    }

    @Test
    public void getAppVersionReportsTheManifestVersion() {
        Object version = dart.call("arrow_score_app/app_update", "getAppVersion").result;

        // Map.equals compares values with equals, so versionCode must arrive as a Long: Integer 1
        // would not match 1L.
        assertEquals(Map.of("versionName", "1.0.0", "versionCode", 1L), version);
    }

    @Test
    public void updateDownloadIsEnqueuedQueriedFoundAndRemoved() throws Exception {
        // The returned id is the handle the query, find and remove calls below pass back.
        Object id = dart.call("arrow_score_app/app_update", "enqueueUpdateDownload",
                "url", "https://www.app-site.example/app.apk", "fileName", "app.apk").result;
        // Queried before the file exists, so the path asserted below is where the download is
        // meant to land, not a file found on disk.
        Map<?, ?> status = (Map<?, ?>) dart.call("arrow_score_app/app_update", "queryUpdateDownload", "downloadId", id).result;
        File apk = new File(dart.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        // Robolectric's download manager fetches nothing, so the test writes the three bytes
        // itself where the download would land.
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        Object found = dart.call("arrow_score_app/app_update", "findUpdateDownload", "fileName", "app.apk").result;
        Object removed = dart.call("arrow_score_app/app_update", "removeUpdateDownload", "downloadId", id).result;
        Map<?, ?> gone = (Map<?, ?>) dart.call("arrow_score_app/app_update", "queryUpdateDownload", "downloadId", id).result;

        assertTrue(id instanceof Long);
        assertEquals(apk.getAbsolutePath(), status.get("path"));
        // size 3 is the length of the three bytes written above.
        assertEquals(Map.of("path", apk.getAbsolutePath(), "size", 3L), found);
        assertEquals(Boolean.TRUE, removed);
        // After removal the query still answers, with status 0 and no path.
        assertEquals(0L, gone.get("status"));
        assertNull(gone.get("path"));
    }

    @Test
    public void installApkAsksForTheInstallPermissionThenOpensTheInstaller() throws Exception {
        File apk = new File(dart.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        Files.write(apk.toPath(), new byte[] {1});

        // Without the install permission the job answers an error code and opens the settings
        // screen; granting it through the shadow lets the second call open the installer.
        String refused = dart.call("arrow_score_app/app_update", "installApk", "path", apk.getPath()).code;
        Intent settings = shadowOf(dart.activity).getNextStartedActivity();
        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        Object installed = dart.call("arrow_score_app/app_update", "installApk", "path", apk.getPath()).result;
        Intent installer = shadowOf(dart.activity).getNextStartedActivity();

        assertEquals("install_permission_required", refused);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals(Boolean.TRUE, installed);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI from the app's file provider rather than the file path
        // itself.
        assertEquals("com.welbedor.app.fileprovider", installer.getData().getAuthority());
    }

    @Test
    public void hapticsReportTheThirtyMillisecondVibration() {
        Vibrator vibrator = dart.activity.getSystemService(Vibrator.class);

        Object click = dart.call("arrow_score_app/haptics", "selectionClick").result;
        Object impact = dart.call("arrow_score_app/haptics", "impactFeedback").result;

        assertEquals(Boolean.TRUE, click);
        assertEquals(Boolean.TRUE, impact);
        // The shadow keeps the duration of the last vibration, so this checks the later
        // impactFeedback call.
        assertEquals(30L, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void saveImageStoresTheBytesInThePublishedGalleryItem() throws Exception {
        byte[] bytes = {1, 2, 3, 4};

        // The space in the requested name becomes an underscore in the stored display name, as
        // asserted below.
        Object uri = dart.call("arrow_score_app/gallery", "saveImage", "bytes", bytes, "fileName", "round 1.jpg").result;

        assertArrayEquals(bytes, dart.read(uri));
        // An is_pending of 0 means the item was published after its bytes were written.
        assertEquals("0", dart.column(uri, "is_pending"));
        assertEquals("round_1.jpg", dart.column(uri, "_display_name"));
    }

    @Test
    public void saveVideoCopiesTheFileIntoTheGallery() throws Exception {
        File video = new File(dart.activity.getCacheDir(), "round.webm");
        Files.write(video.toPath(), new byte[] {5, 6, 7});

        Object uri = dart.call("arrow_score_app/gallery", "saveVideo", "path", video.getPath()).result;

        assertArrayEquals(new byte[] {5, 6, 7}, dart.read(uri));
        // The mime type is expected to follow the .webm file extension.
        assertEquals("video/webm", dart.column(uri, "mime_type"));
        assertTrue(((String) uri).startsWith("content://media/external/video/"));
    }

    @Test
    public void getDurationMsReadsTheDurationOrNullForUnreadableMedia() {
        // Metadata is registered only for this path, so the second path below has none to read.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/round.mp4", 9, "4200");

        Object duration = dart.call("arrow_score_app/action_video", "getDurationMs", "path", "/sdcard/round.mp4").result;
        DartSide.Reply unreadable = dart.call("arrow_score_app/action_video", "getDurationMs", "path", "/sdcard/none.mp4");

        assertEquals(4200L, duration);
        // An unreadable file is answered with success and null, not an error; answered shows the
        // call did reply.
        assertTrue(unreadable.answered);
        assertNull(unreadable.result);
    }

    @Test
    public void diagnosticsKeepTheStagesOfTheCurrentContext() {
        String channel = "arrow_score_app/stability_diagnostics";
        // The context id is sent in upper case and the snapshot is expected to report it
        // lower-cased.
        dart.call(channel, "setContext", "contextId", "0F8FAD5B-D9CB-469F-A165-70867728950E");
        dart.call(channel, "stage", "component", "target_camera", "stage", "camera_bound");

        Map<?, ?> report = (Map<?, ?>) dart.call(channel, "snapshot").result;
        // clearPending empties the breadcrumbs, as the second snapshot shows.
        dart.call(channel, "clearPending");
        Map<?, ?> cleared = (Map<?, ?>) dart.call(channel, "snapshot").result;

        assertEquals("0f8fad5b-d9cb-469f-a165-70867728950e", report.get("contextId"));
        Map<?, ?> breadcrumb = (Map<?, ?>) ((List<?>) report.get("breadcrumbs")).get(0);
        assertEquals("target_camera", breadcrumb.get("component"));
        assertEquals("camera_bound", breadcrumb.get("stage"));
        assertEquals(List.of(), cleared.get("breadcrumbs"));
    }

    @Test
    public void snapshotReportsTheLastJavaCrashOfTheContext() {
        String channel = "arrow_score_app/stability_diagnostics";
        dart.call(channel, "setContext", "contextId", "0f8fad5b-d9cb-469f-a165-70867728950e");
        // A no-op previous handler keeps the handler's hand-on from ending the test run.
        Thread.UncaughtExceptionHandler previous = (thread, error) -> { };
        // Called directly on the test thread, so the top recorded frame is this test method, which
        // the startsWith check below relies on.
        new CrashReportHandler(previous, dart.activity).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Map<?, ?> report = (Map<?, ?>) dart.call(channel, "snapshot").result;

        assertEquals("java.lang.IllegalStateException", report.get("lastJavaClass"));
        assertEquals("0f8fad5b-d9cb-469f-a165-70867728950e", report.get("lastJavaContext"));
        assertTrue(((String) report.get("lastJavaFrames")).startsWith(
                MainActivityJobsTest.class.getName() + ".snapshotReportsTheLastJavaCrashOfTheContext:"));
        assertEquals(StabilityDiagnostics.getAppVersion(dart.activity), report.get("lastJavaAppVersion"));
    }
}
