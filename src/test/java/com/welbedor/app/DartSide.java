/*
 * Starts MainActivity under Robolectric and talks to it from the Dart end of its engine. call
 * packs key/value pairs into an argument map, invokes a method on a named channel and idles the
 * main looper so the answer is in the returned Reply. read and column then open or query the
 * content URIs that jobs answer with.
 */
package com.welbedor.app;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;

/** MainActivity started as the start command starts it, with the Dart side's end of its engine. */
final class DartSide {
    final MainActivity activity;
    final DartExecutor dart;

    DartSide() {
        // setup() takes the activity through create, start and resume, so its engine and channel
        // handlers exist before the executor is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().peer;
    }

    Reply call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments alternate key then value, so call(c, m, "path", p) sends {path=p}; an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Reply reply = new Reply();
        new MethodChannel(dart, channel).invokeMethod(method, arguments, reply);
        // Runs what the handler posted to the main looper, so an answer posted there is recorded
        // before the test reads the Reply.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    byte[] read(Object uri) throws Exception {
        try (InputStream input = activity.getContentResolver().openInputStream(Uri.parse((String) uri))) {
            return input.readAllBytes();
        }
    }

    String column(Object uri, String column) {
        try (Cursor cursor = activity.getContentResolver().query(Uri.parse((String) uri), null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }

    /**
     * answered tells a null success apart from no answer at all; error keeps only the code, and
     * notImplemented is stored as that code.
     */
    static final class Reply implements MethodChannel.Result {
        boolean answered;
        Object result;
        String code;

        @Override
        public void success(Object result) {
            this.answered = true;
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.answered = true;
            this.code = errorCode;
        }

        @Override
        public void notImplemented() {
            this.answered = true;
            this.code = "notImplemented";
        }
    }
}
