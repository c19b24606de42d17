/*
 * Checks the channel rules MainActivity keeps for app updates, gallery saves, video duration and
 * stability diagnostics. Each test sends calls through a DartSide, reads the result or error code
 * from its reply, and reads a saved image's MediaStore row by column. Before each test the static
 * diagnostics state is cleared as a new process would find it, and a fresh DartSide is created, so
 * no stage or context carries across tests.
 */
package com.welbedor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import app.vision.StabilityDiagnostics;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The rules that MainActivity's channel jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {
    private static final String UPDATE = "arrow_score_app/app_update";
    private static final String GALLERY = "arrow_score_app/gallery";
    private static final String DIAGNOSTICS = "arrow_score_app/stability_diagnostics";
    private DartSide dart;

    /** StabilityDiagnostics keeps its state in statics: a new process starts with none loaded. */
    static void resetDiagnostics() {
        try {
            StabilityDiagnostics.flushExecutor.submit(() -> { }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        synchronized (StabilityDiagnostics.lock) {
            StabilityDiagnostics.loaded = false;
            StabilityDiagnostics.sessionContext = null;
            StabilityDiagnostics.lastErrorKey = null;
            StabilityDiagnostics.breadcrumbs.clear();
            StabilityDiagnostics.cameraEvents.clear();
            StabilityDiagnostics.processWindows.clear();
        }
    }

    @Before
    public void start() {
        resetDiagnostics();
        dart = new DartSide();
    }

    @Test
    public void saveImageTakesAnAcceptedMimeTypeElseTheFileExtension() {
        // An accepted MIME type wins after trimming and lower-casing (" IMAGE/WEBP " gives
        // image/webp). An unaccepted one (bmp, tiff) falls back to the extension, and an unknown
        // extension such as tiff gives image/jpeg.
        assertEquals("image/webp", savedMimeType("saveImage", "shot.png", " IMAGE/WEBP "));
        assertEquals("image/png", savedMimeType("saveImage", "shot.PNG", "image/bmp"));
        assertEquals("image/webp", savedMimeType("saveImage", "shot.webp", null));
        assertEquals("image/gif", savedMimeType("saveImage", "shot.gif", null));
        assertEquals("image/jpeg", savedMimeType("saveImage", "shot.tiff", "image/tiff"));
        // The method sets the type here: saveShareImage stores image/png despite image/jpeg, and
        // saveGif stores image/gif despite a .png name.
        assertEquals("image/png", savedMimeType("saveShareImage", "shot.jpg", "image/jpeg"));
        assertEquals("image/gif", savedMimeType("saveGif", "shot.png", null));
    }

    @Test
    public void belowAndroid10OneSaveWaitsForTheStoragePermissionWhileOthersAreBusy() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 28 takes the path that asks for storage permission; the real level is restored in
        // finally so other tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            byte[] bytes = {1, 2, 3};
            // The first save waits for the permission answer, and a save sent meanwhile is
            // answered with gallery_busy. Granting (0) completes the waiting save with a file
            // holding the same bytes, while denying a later request (-1) answers
            // gallery_permission_denied.
            DartSide.Reply parked = dart.call(GALLERY, "saveImage", "bytes", bytes, "fileName", "shot.png");
            String busy = dart.call(GALLERY, "saveGif", "bytes", bytes, "fileName", "shot.gif").code;
            answerPermission(0);
            DartSide.Reply refused = dart.call(GALLERY, "saveShareImage", "bytes", bytes, "fileName", "share.png");
            answerPermission(-1);

            assertEquals("gallery_busy", busy);
            assertArrayEquals(bytes, Files.readAllBytes(new File((String) parked.result).toPath()));
            assertEquals("gallery_permission_denied", refused.code);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void callsWithoutTheirArgumentsAnswerTheirErrorCodes() {
        // A blank path counts as missing, while a path to no file gives file_missing. An empty
        // byte array counts as a missing image, as does saveShareImage without a fileName.
        assertEquals("missing_download_args", dart.call(UPDATE, "enqueueUpdateDownload", "url", "https://www.app-site.example/a.apk").code);
        assertEquals("missing_download_id", dart.call(UPDATE, "queryUpdateDownload").code);
        assertEquals("missing_download_id", dart.call(UPDATE, "removeUpdateDownload").code);
        assertEquals("missing_path", dart.call(UPDATE, "installApk", "path", " ").code);
        assertEquals("file_missing", dart.call(UPDATE, "installApk", "path", "/sdcard/none.apk").code);
        assertEquals("missing_gallery_image", dart.call(GALLERY, "saveImage", "bytes", new byte[0], "fileName", "a.png").code);
        assertEquals("missing_gallery_image", dart.call(GALLERY, "saveShareImage", "bytes", new byte[] {1}).code);
        assertEquals("missing_gallery_gif", dart.call(GALLERY, "saveGif", "fileName", "a.gif").code);
        assertEquals("missing_gallery_video", dart.call(GALLERY, "saveVideo").code);
        assertEquals("gallery_video_write_failed", dart.call(GALLERY, "saveVideo", "path", "/sdcard/none.mp4").code);
        assertEquals("missing_video_path", dart.call("arrow_score_app/action_video", "getDurationMs", "path", "").code);
    }

    @Test
    public void stagesOfOtherComponentsMalformedNamesAndRepeatsAreNotRecorded() {
        // Only app and action_video stages are kept, and a null component adds nothing. The
        // malformed app stages leave a single app:unknown entry, 48 characters is accepted while
        // 49 is not, and an immediate repeat is dropped.
        stage("camera", "opened");
        stage("app", "Opened");
        stage("app", "screen-opened");
        stage("app", "a".repeat(49));
        stage(null, null);
        stage("action_video", "a".repeat(48));
        stage("action_video", "a".repeat(48));

        assertEquals(List.of("app:unknown", "action_video:" + "a".repeat(48)), breadcrumbs());
    }

    @Test
    public void stagesOutliveTheProcessUntilTheContextChanges() {
        // A stage recorded under a UUID context survives the simulated restart by being loaded
        // back from storage. A context that is not a UUID then clears both contextId and the
        // breadcrumbs.
        dart.call(DIAGNOSTICS, "setContext", "contextId", "0f8fad5b-d9cb-469f-a165-70867728950e");
        stage("delayed_camera", "preview_started");
        resetDiagnostics();
        List<String> restored = breadcrumbs();
        dart.call(DIAGNOSTICS, "setContext", "contextId", "not-a-uuid");

        assertEquals(List.of("delayed_camera:preview_started"), restored);
        assertNull(report().get("contextId"));
        assertEquals(List.of(), breadcrumbs());
    }

    private String savedMimeType(String method, String fileName, String mimeType) {
        // Saves a single byte and reads the mime_type column of the row the returned URI points
        // to.
        Object uri = dart.call(GALLERY, method, "bytes", new byte[] {1}, "fileName", fileName, "mimeType", mimeType).result;
        return dart.column(uri, "mime_type");
    }

    private void answerPermission(int grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(dart.activity).getLastRequestedPermission();
        assertNotNull(request);
        // Delivers the grant result for the last permission request straight to the activity, the
        // way the system answers a request.
        dart.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant});
    }

    private void stage(String component, String stage) {
        dart.call(DIAGNOSTICS, "stage", "component", component, "stage", stage);
    }

    private Map<?, ?> report() {
        return (Map<?, ?>) dart.call(DIAGNOSTICS, "snapshot").result;
    }

    private List<String> breadcrumbs() {
        List<String> stages = new ArrayList<>();
        // Each breadcrumb in the snapshot becomes "component:stage" so whole lists can be compared
        // in order.
        for (Object breadcrumb : (List<?>) report().get("breadcrumbs")) {
            stages.add(((Map<?, ?>) breadcrumb).get("component") + ":" + ((Map<?, ?>) breadcrumb).get("stage"));
        }
        return stages;
    }
}
