/*
 * Replays a script of Dart-side steps against MainActivity under Robolectric and reports each
 * outcome as one JSON line on standard output. run hands each non-blank, non-comment line to step,
 * which acts on the first key it recognises, then idles the main looper and reports activities
 * started without a result request. send keeps a step's line number in pending until its reply
 * arrives and stores the reply for later $reply references in value. waitFor polls until pending
 * empties and enough events arrive; print and json write every answer, saving byte arrays to files
 * when an output directory is set.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import cameraprovider.CameraHandle;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.welbedor.app.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command: runs MainActivity under Robolectric with the Flutter engine stand-in and plays
 * the Dart side from a file of steps (-Dsteps=FILE, one JSON object a line), printing every reply,
 * error, event and call from the native side as one JSON line. -Dout=DIR writes byte arrays there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YuvImageJpegShadow.class)
public final class StartCommand {
    /**
     * Writes to the process's standard output descriptor rather than through System.out, with
     * autoflush so each line appears as soon as it is printed.
     */
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    /**
     * Line numbers of sends still waiting for a reply; a concurrent set because reply callbacks
     * need not run on the stepping thread.
     */
    private final Set<Integer> pending = ConcurrentHashMap.newKeySet();
    /**
     * Each answered line maps to a one-entry map keyed result, error or notImplemented, which
     * $reply references walk.
     */
    private final Map<Integer, Map<String, Object>> replies = new ConcurrentHashMap<>();
    /**
     * Counts every message on a listened channel, end-of-stream included; waitFor compares it
     * against a target.
     */
    private final AtomicInteger events = new AtomicInteger();
    /**
     * Numbers the byte files written to the output directory: bytes-1.bin, bytes-2.bin and so on.
     */
    private final AtomicInteger written = new AtomicInteger();
    /**
     * Directory of the steps file; relative paths in steps resolve against it.
     */
    private File base;
    private File out;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DartExecutor dart;
    /**
     * The permission request already answered, so a later grant or deny step does not answer it
     * again.
     */
    private ShadowActivity.PermissionsRequest answered;

    public static void main(String[] args) {
        // Running through JUnitCore lets the Robolectric runner set up the Android environment
        // before run executes.
        Result result = new JUnitCore().run(StartCommand.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        // Exit code 1 only when the JUnit run failed; a failing step is printed and does not fail
        // the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        File steps = new File(System.getProperty("steps", "start/example.jsonl"));
        base = steps.getAbsoluteFile().getParentFile();
        String outDir = System.getProperty("out", "");
        // Without an output directory, byte arrays are reported by length only.
        out = outDir.isEmpty() ? null : new File(outDir);
        if (out != null) {
            out.mkdirs();
        }
        // The system's last word on an uncaught exception, which CrashReportHandler hands on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            print(0, "crash", thread.getName(), "error", String.valueOf(error));
            error.printStackTrace();
        });
        // The device's video encoder: Robolectric's codec copies its input (frames up to 960 a side).
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(960 * 960 * 3 / 2, 960 * 960 * 3 / 2, (in, o) -> o.put(in)));
        // Granted before the activity is built, so it already holds the camera permission when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        FlutterEngine engine = activity.getFlutterEngine();
        dart = engine.getDartExecutor().peer;
        List<String> lines = Files.readAllLines(steps.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            // Skipped lines still count, so a printed line number is the steps file's own 1-based
            // line.
            if (line.isEmpty() || line.startsWith("//")) {
                continue;
            }
            int number = i + 1;
            try {
                step(number, JsonParser.parseString(line).getAsJsonObject(), engine);
            } catch (Exception e) {
                // A failing step is reported and the script goes on with the next line.
                print(number, "failed", String.valueOf(e));
            }
            // Runs main-looper tasks that are due now, so the step's immediate effects happen
            // before the next line.
            idle(0);
            // Activities started without asking for a result: the settings screen, the installer.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).peekNextStartedActivityForResult()) != null && started.requestCode < 0; ) {
                shadowOf(activity).getNextStartedActivityForResult();
                print(number, "started", started.intent.getAction(), "type", started.intent.getType(), "data", started.intent.getData());
            }
        }
        // Gives outstanding replies up to ten seconds before the activity is torn down.
        waitFor(10000, 0);
        controller.pause().stop().destroy();
        // Lets tasks posted during teardown run.
        idle(0);
    }

    private void step(int number, JsonObject step, FlutterEngine engine) throws Exception {
        // Keys are tried in this order, so an object with both "call" and "view" is treated as a
        // call.
        if (step.has("call")) {
            String channel = step.get("call").getAsString();
            String method = step.get("method").getAsString();
            send(number, channel, method, value(step.get("arguments")), "method", method);
        } else if (step.has("view")) {
            String type = step.get("view").getAsString();
            int id = step.get("id").getAsInt();
            String pushes = type + "_" + id;
            // Registered before the view is created, so calls the view makes while it is created
            // are printed too; each is answered with success and null.
            new MethodChannel(dart, pushes).setMethodCallHandler((call, reply) -> {
                print(0, "from", pushes, "method", call.method, "arguments", call.arguments);
                reply.success(null);
            });
            engine.getPlatformViewsController().createView(type, id, value(step.get("arguments")));
            print(number, "view", type, "id", id, "created", true);
        } else if (step.has("dispose")) {
            engine.getPlatformViewsController().disposeView(step.get("dispose").getAsInt());
            print(number, "disposed", step.get("dispose").getAsInt());
        } else if (step.has("listen")) {
            String channel = step.get("listen").getAsString();
            // Registered before listen is sent, so events sent while listen is handled are caught
            // and counted.
            dart.setMessageHandler(channel, (message, reply) -> {
                events.incrementAndGet();
                // A null message ends the stream; a one-element envelope is a value and any longer
                // one an error.
                if (message == null) {
                    print(0, "event", channel, "end", true);
                    return;
                }
                Object[] envelope = (Object[]) message;
                if (envelope.length == 1) {
                    print(0, "event", channel, "value", envelope[0]);
                } else {
                    print(0, "event", channel, "error", error(envelope));
                }
            });
            send(number, channel, "listen", value(step.get("arguments")), "listen", channel);
        } else if (step.has("cancel")) {
            // Cancel goes out with null arguments.
            send(number, step.get("cancel").getAsString(), "cancel", null, "cancel", step.get("cancel").getAsString());
        } else if (step.has("wait")) {
            // "events" asks for that many more events than have arrived so far; without it only
            // the pending replies are awaited.
            waitFor(step.get("wait").getAsLong(), step.has("events") ? step.get("events").getAsInt() : 0);
        } else if (step.has("sleep")) {
            idle(step.get("sleep").getAsLong());
        } else if (step.has("pick")) {
            ShadowActivity.IntentForResult started = startedForResult();
            JsonElement pick = step.get("pick");
            // A null pick cancels the picker; a path is returned as a file URI.
            if (pick.isJsonNull()) {
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            } else {
                Intent data = new Intent().setData(Uri.fromFile(file(pick.getAsString())));
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
            }
            print(number, "picked", started.intent.getAction(), "requestCode", started.requestCode);
        } else if (step.has("screen")) {
            // Without "timeout", the screen gets 30 seconds to finish.
            screen(number, step.getAsJsonArray("screen"), step.has("timeout") ? step.get("timeout").getAsLong() : 30000);
        } else if (step.has("grant") || step.has("deny")) {
            boolean grant = step.has("grant");
            List<String> permissions = new ArrayList<>();
            step.getAsJsonArray(grant ? "grant" : "deny").forEach(p -> permissions.add(p.getAsString()));
            String[] names = permissions.toArray(new String[0]);
            // The install permission is not granted through the permission list, so it is switched
            // through the package manager's shadow instead.
            if (permissions.contains("android.permission.REQUEST_INSTALL_PACKAGES")) {
                // What the user does on the MANAGE_UNKNOWN_APP_SOURCES screen.
                shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(grant);
            }
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Compared by identity: the same request object as last time means nothing new is
            // waiting for an answer.
            if (request == answered) {
                request = null;
            }
            if (request != null) {
                answered = request;
                // Each result is the permission's state after this step's grant or deny, so a
                // request for several permissions gets each one's current state.
                int[] results = new int[request.requestedPermissions.length];
                for (int k = 0; k < results.length; k++) {
                    results[k] = activity.checkSelfPermission(request.requestedPermissions[k]);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // answered is null when no new request was waiting.
            print(number, grant ? "granted" : "denied", permissions, "answered", request != null ? request.requestCode : null);
        } else if (step.has("download")) {
            // The system's part of the download: the file lands where the app's request named, complete.
            long id = step.get("download").getAsLong();
            // The id must be one the app enqueued, as returned by its download request.
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(id));
            File destination = new File(request.getDestination().getPath());
            destination.getParentFile().mkdirs();
            Files.copy(file(step.get("file").getAsString()).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // Total size and bytes so far both equal the file length, so the download reads as
            // complete.
            request.setTotalSize(destination.length());
            request.setBytesSoFar(destination.length());
            print(number, "download", id, "path", destination.getAbsolutePath(), "size", destination.length());
        } else if (step.has("video")) {
            String path = step.get("video").getAsString();
            // Metadata, frames and tracks below are all keyed by this one path.
            DataSource source = DataSource.toDataSource(path);
            if (step.has("metadata")) {
                for (Map.Entry<String, JsonElement> entry : step.getAsJsonObject("metadata").entrySet()) {
                    // Metadata keys are given as numeric strings and registered as ints.
                    ShadowMediaMetadataRetriever.addMetadata(source, Integer.parseInt(entry.getKey()), entry.getValue().getAsString());
                }
            }
            if (step.has("frames")) {
                for (JsonElement frame : step.getAsJsonArray("frames")) {
                    JsonObject f = frame.getAsJsonObject();
                    long timeUs = f.get("timeUs").getAsLong();
                    Bitmap bitmap = BitmapFactory.decodeFile(file(f.get("image").getAsString()).getAbsolutePath());
                    ShadowMediaMetadataRetriever.addFrame(source, timeUs, bitmap);
                    // The device's decoder scales on request; the shadow answers only sizes registered before:
                    // the displayed size (width and height swapped at 90/270 degrees) fitted within 960.
                    JsonObject metadata = step.has("metadata") ? step.getAsJsonObject("metadata") : new JsonObject();
                    // With "18" 1920, "19" 1080 and "24" 90, turned is true, so width 1080 and
                    // height 1920; the scale min(1, 960/1920) = 0.5 gives a 540 × 960 frame.
                    if (metadata.has("18") && metadata.has("19")) {
                        int rotation = metadata.has("24") ? metadata.get("24").getAsInt() : 0;
                        boolean turned = rotation == 90 || rotation == 270;
                        int width = metadata.get(turned ? "19" : "18").getAsInt();
                        int height = metadata.get(turned ? "18" : "19").getAsInt();
                        double scale = Math.min(1.0, 960.0 / Math.max(width, height));
                        // Math.max keeps each side at least one pixel for very narrow sizes.
                        int w = Math.max(1, (int) Math.round(width * scale));
                        int h = Math.max(1, (int) Math.round(height * scale));
                        ShadowMediaMetadataRetriever.addScaledFrame(source, timeUs, w, h, Bitmap.createScaledBitmap(bitmap, w, h, true));
                    }
                }
            }
            if (step.has("track")) {
                MediaFormat format = new MediaFormat();
                for (Map.Entry<String, JsonElement> entry : step.getAsJsonObject("track").entrySet()) {
                    Object v = value(entry.getValue());
                    // Keys ending in "Us" are stored as long even for small values, so
                    // "durationUs": 5000000 becomes a long while "width": 640 becomes an int;
                    // doubles, booleans and strings are stored as strings.
                    if (v instanceof Number n && entry.getKey().endsWith("Us")) {
                        format.setLong(entry.getKey(), n.longValue());
                    } else if (v instanceof Integer n) {
                        format.setInteger(entry.getKey(), n);
                    } else if (v instanceof Long n) {
                        format.setLong(entry.getKey(), n);
                    } else {
                        format.setString(entry.getKey(), String.valueOf(v));
                    }
                }
                byte[] sample = new byte[0];
                if (step.getAsJsonObject("track").has("frame")) {
                    // The track's one sample is that image as an I420 frame, which the device's decoder hands back.
                    Bitmap image = BitmapFactory.decodeFile(file(step.getAsJsonObject("track").get("frame").getAsString()).getAbsolutePath());
                    // The track must give integer "width" and "height"; the image is scaled to
                    // them before conversion.
                    sample = i420(Bitmap.createScaledBitmap(image, format.getInteger("width"), format.getInteger("height"), true));
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 19);
                    // The decoder's buffers are exactly one sample long and it copies input to
                    // output unchanged.
                    ShadowMediaCodec.addDecoder(format.getString("mime"), new ShadowMediaCodec.CodecConfig(sample.length, sample.length, (in, o) -> o.put(in)));
                }
                // Without a "frame", the track is added with an empty sample.
                ShadowMediaExtractor.addTrack(source, format, sample);
            }
            print(number, "video", path);
        } else if (step.has("camera")) {
            String path = file(step.get("camera").getAsString()).getAbsolutePath();
            System.setProperty(CameraHandle.IMAGE_PROPERTY, path);
            print(number, "camera", path);
        } else if (step.has("read")) {
            // The content goes through json, so it prints as a byte count, plus a file when an
            // output directory is set.
            try (InputStream input = activity.getContentResolver().openInputStream(Uri.parse(step.get("read").getAsString()))) {
                print(number, "read", step.get("read").getAsString(), "content", input.readAllBytes());
            }
        } else {
            // Reported like a failure; the script continues.
            print(number, "failed", "unknown step");
        }
    }

    /**
     * label holds key/value pairs naming the request in the printed line; the reply adds the
     * channel in front and the outcome at the end.
     */
    private void send(int number, String channel, String method, Object arguments, Object... label) {
        pending.add(number);
        dart.send(channel, new MethodCall(method, arguments), reply -> {
            // Four extra slots, two for the channel and two for the outcome: a call step prints
            // channel, c, method, m, result, r.
            Object[] fields = new Object[label.length + 4];
            fields[0] = "channel";
            fields[1] = channel;
            System.arraycopy(label, 0, fields, 2, label.length);
            Object[] envelope = (Object[]) reply;
            // A null reply means no handler answered the method.
            if (envelope == null) {
                fields[fields.length - 2] = "notImplemented";
                fields[fields.length - 1] = true;
            } else if (envelope.length == 1) {
                fields[fields.length - 2] = "result";
                fields[fields.length - 1] = envelope[0];
            } else {
                fields[fields.length - 2] = "error";
                fields[fields.length - 1] = error(envelope);
            }
            // Stored before pending is cleared, so once waitFor sees the line done, a later $reply
            // can read it.
            replies.put(number, Collections.singletonMap((String) fields[fields.length - 2], fields[fields.length - 1]));
            print(number, fields);
            pending.remove(number);
        });
    }

    /**
     * An error envelope holds code, message and details in that order.
     */
    private static Map<String, Object> error(Object[] envelope) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", envelope[0]);
        error.put("message", envelope[1]);
        error.put("details", envelope[2]);
        return error;
    }

    /** Launches the screen that MainActivity started for a result, presses its buttons, and hands its result back. */
    private void screen(int number, JsonArray actions, long timeout) throws Exception {
        // Only the next start recorded for a result is used, so screens must be handled in the
        // order MainActivity started them.
        ShadowActivity.IntentForResult started = startedForResult();
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, started.intent).setup();
        for (JsonElement action : actions) {
            // An action is {"sleep": ms}, "back", a button's text or "@" with an icon name; any
            // other JSON object throws at getAsString and fails the step.
            if (action.isJsonObject() && action.getAsJsonObject().has("sleep")) {
                idle(action.getAsJsonObject().get("sleep").getAsLong());
            } else if (action.getAsString().equals("back")) {
                screen.get().onBackPressed();
            } else {
                View button = find(screen.get().getWindow().getDecorView(), action.getAsString());
                if (button == null) {
                    // A missing button throws, so the step is printed as failed and the screen is
                    // not torn down.
                    throw new IllegalStateException("No button " + action.getAsString() + " on " + type.getSimpleName());
                }
                button.performClick();
            }
            // Runs the tasks each action posts before the next action.
            idle(0);
        }
        long deadline = System.currentTimeMillis() + timeout;
        // Waits in 20 ms steps; at the deadline the result is handed back even though the screen
        // has not finished.
        while (!screen.get().isFinishing() && System.currentTimeMillis() < deadline) {
            idle(20);
        }
        ShadowActivity shadow = shadowOf(screen.get());
        Intent data = shadow.getResultIntent();
        Bundle extras = data != null ? data.getExtras() : null;
        Map<String, Object> values = new LinkedHashMap<>();
        if (extras != null) {
            // Extras are copied in the bundle's key order for printing.
            for (String key : extras.keySet()) {
                values.put(key, extras.get(key));
            }
        }
        print(number, "screen", type.getName(), "finished", screen.get().isFinishing(), "resultCode", shadow.getResultCode(), "extras", values);
        // MainActivity receives the screen's result code and intent as if the screen had returned
        // them itself.
        shadowOf(activity).receiveResult(started.intent, shadow.getResultCode(), data);
        // Torn down only after the result is delivered.
        screen.pause().stop().destroy();
    }

    private ShadowActivity.IntentForResult startedForResult() {
        // Takes the next start recorded for a result, plain starts included, and throws if there
        // is none.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            throw new IllegalStateException("MainActivity started no activity for a result");
        }
        return started;
    }

    /**
     * Converts ARGB pixels to I420 with integer BT.601 formulas: a full Y plane, then U and V at
     * one sample per 2 × 2 block, taken from the block's top-left pixel.
     */
    private static byte[] i420(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 255;
                int g = (c >> 8) & 255;
                int b = c & 255;
                // Addition binds tighter than the shift, so this is (sum + 128) >> 8; white (255,
                // 255, 255) gives 56228 >> 8 = 219, plus 16 = 235.
                yuv[y * w + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int i = (y / 2) * (w / 2) + x / 2;
                    // For any grey pixel the coefficients sum to zero, so U and V come out at 128.
                    yuv[w * h + i] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                    yuv[w * h + w * h / 4 + i] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    /** A button by its text, or an image button by its icon's resource name written as "@name". */
    private static View find(View view, String text) {
        // Only shown views match, so hidden buttons with the same text are passed over;
        // contentEquals compares the text whatever its CharSequence type.
        if (view instanceof TextView t && view.isShown() && text.contentEquals(t.getText())) {
            return view;
        }
        if (view instanceof ImageView image && view.isShown() && image.getDrawable() != null && text.startsWith("@")) {
            // A resource id of 0 means the drawable was not created from a resource, so it cannot
            // match an icon name.
            int id = shadowOf(image.getDrawable()).getCreatedFromResId();
            if (id != 0 && text.substring(1).equals(view.getResources().getResourceEntryName(id))) {
                return view;
            }
        }
        // Depth first in child order: the first match wins.
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the app for the given time: the main looper's tasks, its clock along with real time. */
    private void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs at least once, so idle(0) still runs the tasks already due without
        // sleeping.
        do {
            // Each pass advances the main looper's clock by up to 10 ms and then sleeps 10 ms of
            // real time, so background threads get real time too; idle(20) makes about two passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis)));
            if (millis > 0) {
                Thread.sleep(10);
            }
        } while (System.currentTimeMillis() < end);
    }

    private void waitFor(long millis, int moreEvents) throws InterruptedException {
        // The target counts from now, so events that arrived earlier do not count.
        int target = events.get() + moreEvents;
        long end = System.currentTimeMillis() + millis;
        // Returns when both conditions hold or at the deadline, without reporting which.
        while ((!pending.isEmpty() || events.get() < target) && System.currentTimeMillis() < end) {
            idle(10);
        }
    }

    private File file(String path) {
        File file = new File(path);
        // Relative paths resolve against the steps file's directory, not the working directory.
        return file.isAbsolute() ? file : new File(base, path);
    }

    /**
     * Turns a step's JSON into channel arguments; two object forms are special, {"$bytes": path}
     * for a file's bytes and {"$reply": n, "at": "result.key"} for a value from line n's answer.
     */
    private Object value(JsonElement element) throws Exception {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(value(item));
            }
            return list;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // Only an object with no other key reads bytes; {"$bytes": ..., "x": 1} stays an
            // ordinary map.
            if (object.size() == 1 && object.has("$bytes")) {
                return Files.readAllBytes(file(object.get("$bytes").getAsString()).toPath());
            }
            if (object.has("$reply")) {
                Object found = replies.get(object.get("$reply").getAsInt());
                // Each dotted segment steps into a map, starting from the stored one-entry map, so
                // the path begins with result, error or notImplemented; an unanswered line or a
                // non-map along the way throws and fails the step.
                for (String key : object.get("at").getAsString().split("\\.")) {
                    found = ((Map<?, ?>) found).get(key);
                }
                return found;
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                map.put(entry.getKey(), value(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        String number = primitive.getAsString();
        // Whole numbers become Integer when they fit and Long otherwise: 5 gives 5, 3000000000
        // gives a Long; a fraction or exponent, such as 1e3, gives a Double.
        if (number.matches("-?\\d+")) {
            long n = Long.parseLong(number);
            return n == (int) n ? (Object) (int) n : (Object) n;
        }
        return Double.parseDouble(number);
    }

    /**
     * Synchronized because replies and events call it from callbacks as well as the stepping
     * thread, so lines cannot interleave.
     */
    private synchronized void print(int number, Object... fields) {
        JsonObject line = new JsonObject();
        // Number 0 marks output not tied to a step line, such as events, view calls and crashes,
        // which print without "line".
        if (number > 0) {
            line.addProperty("line", number);
        }
        for (int i = 0; i < fields.length; i += 2) {
            line.add((String) fields[i], json(fields[i + 1]));
        }
        // serializeNulls keeps null fields in the line, and special floats print as NaN or
        // Infinity instead of throwing.
        OUT.println(new GsonBuilder().serializeNulls().disableHtmlEscaping().serializeSpecialFloatingPointValues().create().toJson(line));
    }

    private JsonElement json(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        // Checked before the general array case, so byte arrays print as a length and file instead
        // of every element.
        if (value instanceof byte[] bytes) {
            JsonObject described = new JsonObject();
            described.addProperty("bytes", bytes.length);
            if (out != null) {
                File file = new File(out, "bytes-" + written.incrementAndGet() + ".bin");
                try {
                    Files.write(file.toPath(), bytes);
                    described.addProperty("file", file.getAbsolutePath());
                } catch (Exception e) {
                    // A failed write records the exception's text in place of the file path.
                    described.addProperty("file", String.valueOf(e));
                }
            }
            return described;
        }
        if (value instanceof Map<?, ?> map) {
            JsonObject object = new JsonObject();
            map.forEach((k, v) -> object.add(String.valueOf(k), json(v)));
            return object;
        }
        if (value instanceof Collection<?> items) {
            JsonArray array = new JsonArray();
            items.forEach(v -> array.add(json(v)));
            return array;
        }
        // Other arrays, such as float[] or Object[], are read element by element through
        // reflection.
        if (value.getClass().isArray()) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                array.add(json(java.lang.reflect.Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Number n) {
            return new JsonPrimitive(n);
        }
        if (value instanceof Boolean b) {
            return new JsonPrimitive(b);
        }
        // Anything else prints as its string form, a Uri as its text for example.
        return new JsonPrimitive(String.valueOf(value));
    }
}
