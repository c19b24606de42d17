/*
 * Keeps a small diagnostics log in the SharedPreferences file stability_diagnostics_v1.
 * recordStage and recordError append breadcrumb and error entries for a fixed set of components,
 * and recordProcessStart saves the time windows of earlier processes. collectReport assembles
 * device data, past exit reasons and the stored session into one map. The shared static state is
 * guarded by lock, and loadState fills it from storage on first use. Both recording methods check
 * the caller's contextId against the stored sessionContext before they keep anything, and
 * persistState writes the collections back.
 */
package app.vision;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StabilityDiagnostics {
    /**
     * Set once loadState has read storage, so later loadState calls return without reading it
     * again.
     */
    public static boolean loaded;
    /**
     * Context id read from storage; recordStage and recordError check their contextId against it,
     * and persistState and clearPendingState write it back.
     */
    public static String sessionContext;
    /**
     * Prevents more than one flush task from being queued; it is set when a task is queued and is
     * cleared in this class only when recordStage fails.
     */
    public static boolean flushScheduled;
    /**
     * Holds the component:stage:type key of the last recorded error, so recordError can skip an
     * immediate repeat; a new breadcrumb or clearPendingState resets it.
     */
    public static String lastErrorKey;
    public static final AtomicBoolean pendingFlag;
    public static final Object lock;
    public static final Set allowedComponents;
    public static final y9.f_2 validNamePattern;
    public static final g9.g_2 breadcrumbs;
    public static final g9.g_2 cameraEvents;
    public static final g9.g_2 processWindows;
    public static final ExecutorService flushExecutor;

    static {
        pendingFlag = new AtomicBoolean(false);
        lock = new Object();
        // Only these component names are recorded; any other name makes recordStage and
        // recordError return with no effect.
        allowedComponents = g9.w_2.a0(new String[] { "action_video", "archery_pose", "target_camera", "delayed_camera", "app" });
        // Stage names must pass this check, which is built from the text [a-z0-9_]{1,48}.
        validNamePattern = new y9.f_2("[a-z0-9_]{1,48}");
        // recordStage trims breadcrumbs with removeFirst while q exceeds 32; recordError trims
        // camera events the same way past 16, and recordProcessStart trims process windows past 4.
        breadcrumbs = new g9.g_2();
        cameraEvents = new g9.g_2();
        processWindows = new g9.g_2();
        // A single worker thread, so queued flush tasks run one after another, away from the
        // caller's thread.
        flushExecutor = Executors.newSingleThreadExecutor(new m2.g0_2(1));
    }

    /**
     * Adds a breadcrumb {time, component, stage} unless the component or stage is rejected, the
     * contextId fails the session check, or the stored breadcrumb read below already has this
     * component and stage.
     */
    public static void recordStage(final Context context, final String component, final String stage, final String contextId) {
        context.getClass();
        if (!StabilityDiagnostics.allowedComponents.contains(component)) {
            return;
        }
        final y9.f_2 validNamePattern = StabilityDiagnostics.validNamePattern;
        validNamePattern.getClass();
        if (!validNamePattern.o.matcher(stage).matches()) {
            return;
        }
        try {
            synchronized (StabilityDiagnostics.lock) {
                // loadState must run first so the session check below sees the stored
                // sessionContext.
                loadState(context);
                if (!s9.h_2.a(contextId, StabilityDiagnostics.sessionContext)) {
                    return;
                }
                final g9.g_2 breadcrumbs = StabilityDiagnostics.breadcrumbs;
                final JSONObject jsonObject;
                if (breadcrumbs.isEmpty()) {
                    jsonObject = null;
                }
                else {
                    final Object[] elements = breadcrumbs.p;
                    jsonObject = (JSONObject)elements[breadcrumbs.l(breadcrumbs.e() - 1 + breadcrumbs.o)];
                }
                // Compares the incoming component and stage with the breadcrumb read above; if
                // both agree, the call returns without adding an entry.
                if (s9.h_2.a(jsonObject != null ? jsonObject.optString("component") : null, component) && s9.h_2.a(jsonObject.optString("stage"), stage)) {
                    return;
                }
                // Because lastErrorKey is cleared here, an error that repeats after a new stage is
                // recorded again by recordError.
                StabilityDiagnostics.lastErrorKey = null;
                final JSONObject put = new JSONObject().put("time", timestamp()).put("component", component).put("stage", stage);
                put.getClass();
                breadcrumbs.addLast(put);
                while (StabilityDiagnostics.breadcrumbs.q > 32) {
                    StabilityDiagnostics.breadcrumbs.removeFirst();
                }
                // Only one a5.i_2 task is queued while flushScheduled stays true.
                if (!StabilityDiagnostics.flushScheduled) {
                    StabilityDiagnostics.flushScheduled = true;
                    StabilityDiagnostics.flushExecutor.execute(new a5.i_2(context, 2));
                }
            }
        }
        catch (Throwable t) {
            synchronized (StabilityDiagnostics.lock) {
                StabilityDiagnostics.flushScheduled = false;
            }
        }
    }

    /**
     * Runs at process start. It reloads the last 3 stored windows and appends a window that runs
     * from the previous process's saved start until now, with that process's saved pid and
     * version. It trims the list to 4 and then saves this process's start, pid and version for the
     * next run.
     */
    public static void recordProcessStart(final Context context) {
        try {
            synchronized (StabilityDiagnostics.lock) {
                final SharedPreferences sharedPreferences = context.getSharedPreferences("stability_diagnostics_v1", 0);
                final long currentTimeMillis = System.currentTimeMillis();
                try {
                    final JSONArray jsonArray = new JSONArray(sharedPreferences.getString("processWindows", "[]"));
                    // Starting at length - 3 keeps only the last three stored entries; 5 stored
                    // gives index 2, and 2 stored gives index 0.
                    int index = jsonArray.length() - 3;
                    if (index < 0) {
                        index = 0;
                    }
                    final int length = jsonArray.length();
                    for (; index < length; index++) {
                        final JSONObject optJSONObject = jsonArray.optJSONObject(index);
                        if (optJSONObject != null) {
                            StabilityDiagnostics.processWindows.addLast(optJSONObject);
                        }
                    }
                }
                catch (Throwable t) {
                    // A corrupt history is skipped.
                }
                // These values must be read before the commit below overwrites them with this
                // process's own values.
                final long processStart = sharedPreferences.getLong("processStart", 0L);
                final String string = sharedPreferences.getString("processVersion", null);
                // A window is built only when the saved start is in the past and a version was
                // saved, so a first run with nothing saved adds no window.
                if (processStart > 0L && processStart < currentTimeMillis && string != null) {
                    final JSONObject put = new JSONObject().put("start", processStart).put("end", currentTimeMillis).put("pid", sharedPreferences.getInt("processPid", -1)).put("appVersion", string);
                    put.getClass();
                    StabilityDiagnostics.processWindows.addLast(put);
                }
                while (StabilityDiagnostics.processWindows.q > 4) {
                    StabilityDiagnostics.processWindows.removeFirst();
                }
                // commit() writes synchronously, so the new start is stored before the method
                // returns.
                sharedPreferences.edit().putString("processWindows", new JSONArray(g9.i_2.i0(StabilityDiagnostics.processWindows)).toString()).putLong("processStart", currentTimeMillis).putInt("processPid", android.os.Process.myPid()).putString("processVersion", getAppVersion(context)).commit();
            }
        }
        catch (Throwable t) {
            // Unlike the recording methods, this method lets failures reach the caller.
            throw sneakyThrow(t);
        }
    }

    /**
     * Adds an error event with a random id, the time, component, stage, app version, exception
     * class and formatted stack frames, then persists it. A null throwable is stored as type
     * CameraOperationFailure with no frames.
     */
    public static void recordError(final Context context, final String component, final String stage, final Throwable t, final String contextId) {
        context.getClass();
        if (!StabilityDiagnostics.allowedComponents.contains(component)) {
            return;
        }
        final y9.f_2 validNamePattern = StabilityDiagnostics.validNamePattern;
        validNamePattern.getClass();
        if (!validNamePattern.o.matcher(stage).matches()) {
            return;
        }
        try {
            synchronized (StabilityDiagnostics.lock) {
                loadState(context);
                if (!s9.h_2.a(contextId, StabilityDiagnostics.sessionContext)) {
                    return;
                }
                String type;
                if (t != null) {
                    type = y9.g_2.f0(t.getClass().getName(), 160);
                }
                else {
                    type = "CameraOperationFailure";
                }
                // An example key is archery_pose:detect:java.lang.IllegalStateException; a key
                // equal to the previous error's returns early, so repeated identical failures add
                // one event.
                final String key = component + ":" + stage + ":" + type;
                if (s9.h_2.a(StabilityDiagnostics.lastErrorKey, key)) {
                    return;
                }
                StabilityDiagnostics.lastErrorKey = key;
                Collection frames;
                final StackTraceElement[] stackTrace;
                if (t != null && (stackTrace = t.getStackTrace()) != null) {
                    final Iterable asIterable = g9.h_2.W(stackTrace);
                    final ArrayList collection = new ArrayList(g9.k_2.P(asIterable));
                    for (final Object next : asIterable) {
                        collection.add(formatFrame((StackTraceElement)next));
                    }
                    frames = collection;
                }
                else {
                    frames = g9.q_2.o;
                }
                final JSONArray jsonArray = new JSONArray(frames);
                final JSONObject put = new JSONObject().put("id", UUID.randomUUID().toString()).put("time", timestamp()).put("component", component).put("stage", stage).put("appVersion", getAppVersion(context)).put("type", type).put("frames", jsonArray);
                put.getClass();
                StabilityDiagnostics.cameraEvents.addLast(put);
                // Calls removeFirst while q exceeds 16.
                while (StabilityDiagnostics.cameraEvents.q > 16) {
                    StabilityDiagnostics.cameraEvents.removeFirst();
                }
                // recordStage only queues a5.i_2, but this method writes to storage directly while
                // still holding lock.
                persistState(context);
            }
        }
        catch (Throwable t2) {}
    }

    /**
     * Empties the in-memory breadcrumbs and camera events and removes the stored keys that
     * collectReport reports as lastJava* fields. The current sessionContext stays stored.
     */
    public static void clearPendingState(final Context context) {
        StabilityDiagnostics.breadcrumbs.clear();
        StabilityDiagnostics.cameraEvents.clear();
        StabilityDiagnostics.lastErrorKey = null;
        context.getSharedPreferences("stability_diagnostics_v1", 0).edit().remove("class").remove("time").remove("frames").remove("id").remove("javaContext").remove("javaAppVersion").putString("context", StabilityDiagnostics.sessionContext).putString("breadcrumbs", "[]").putString("cameraEvents", "[]").commit();
    }

    /**
     * Loads state if needed and returns the stored context id, or null when loading fails.
     */
    public static String getSessionContext(final Context context) {
        context.getClass();
        try {
            synchronized (StabilityDiagnostics.lock) {
                loadState(context);
                return StabilityDiagnostics.sessionContext;
            }
        }
        catch (Throwable t) {
            return null;
        }
    }

    /**
     * Formats the current time in UTC with milliseconds and a literal Z, using a new formatter on
     * each call.
     */
    public static String timestamp() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String format = simpleDateFormat.format(new Date());
        format.getClass();
        return format;
    }

    /**
     * Returns the byte length of the breadcrumb JSON array plus that of the camera event JSON
     * array, both encoded with y9.a_2.a; persistState compares this total against 24576.
     */
    public static final int serializedSize() {
        final String string = new JSONArray(g9.i_2.i0(StabilityDiagnostics.breadcrumbs)).toString();
        string.getClass();
        final byte[] bytes = string.getBytes(y9.a_2.a);
        bytes.getClass();
        final int length = bytes.length;
        final String string2 = new JSONArray(g9.i_2.i0(StabilityDiagnostics.cameraEvents)).toString();
        string2.getClass();
        final byte[] bytes2 = string2.getBytes(y9.a_2.a);
        bytes2.getClass();
        return length + bytes2.length;
    }

    /**
     * Loops: each pass measures the payload, then either drops one camera event and measures
     * again, or writes context, breadcrumbs and cameraEvents and returns.
     */
    public static void persistState(final Context context) {
        while (true) {
            final int serializedSize;
            try {
                serializedSize = serializedSize();
            }
            catch (Throwable t) {
                // If measuring fails, nothing is written.
                return;
            }
            try {
                // Drop the oldest camera events until the stored payload fits.
                if (serializedSize > 24576 && !StabilityDiagnostics.cameraEvents.isEmpty()) {
                    StabilityDiagnostics.cameraEvents.removeFirst();
                    continue;
                }
                // This point is reached once the size is at most 24576 or no camera events remain;
                // breadcrumbs are never trimmed here. For example, 30000 bytes with events of 3000
                // bytes each loses two events and is written at 24000.
                context.getSharedPreferences("stability_diagnostics_v1", 0).edit().putString("context", StabilityDiagnostics.sessionContext).putString("breadcrumbs", new JSONArray(g9.i_2.i0(StabilityDiagnostics.breadcrumbs)).toString()).putString("cameraEvents", new JSONArray(g9.i_2.i0(StabilityDiagnostics.cameraEvents)).toString()).commit();
            }
            catch (Throwable t2) {}
            return;
        }
    }

    /**
     * Every caller in this class holds lock. It fills sessionContext and keeps at most the last 32
     * breadcrumbs and 16 camera events from storage. restoreEvents swallows its own errors, so a
     * corrupt store still sets loaded.
     */
    public static void loadState(final Context context) {
        if (StabilityDiagnostics.loaded) {
            return;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("stability_diagnostics_v1", 0);
        StabilityDiagnostics.sessionContext = sharedPreferences.getString("context", (String)null);
        restoreEvents(sharedPreferences, "breadcrumbs", StabilityDiagnostics.breadcrumbs, 32);
        restoreEvents(sharedPreferences, "cameraEvents", StabilityDiagnostics.cameraEvents, 16);
        StabilityDiagnostics.loaded = true;
    }

    /**
     * Builds versionName + version code, for example 2.1+42, using the long version code on SDK 28
     * and up, then applies y9.g_2.f0 with 80; any failure returns unknown.
     */
    public static String getAppVersion(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final long n = (Build.VERSION.SDK_INT >= 28) ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            return y9.g_2.f0(packageInfo.versionName + "+" + n, 80);
        }
        catch (Throwable t) {
            return "unknown";
        }
    }

    /**
     * Builds one map from device fields, up to 5 past exit records on SDK 30 and up, and the last
     * stored Java crash fields. It then adds contextId, breadcrumbs and cameraEvents, which come
     * after the device keys in the LinkedHashMap.
     */
    public static LinkedHashMap collectReport(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("stability_diagnostics_v1", 0);
        List previousExits;
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                final Object systemService = context.getSystemService("activity");
                systemService.getClass();
                // Asks for at most 5 records; findAppVersion can attach a version only when
                // recordProcessStart has saved a window that covers the exit.
                final List<ApplicationExitInfo> exitReasons = ((ActivityManager)systemService).getHistoricalProcessExitReasons(null, 0, 5);
                exitReasons.getClass();
                final ArrayList collection = new ArrayList(g9.k_2.P(exitReasons));
                for (final ApplicationExitInfo next : exitReasons) {
                    final String appVersion = findAppVersion(next.getTimestamp(), next.getPid());
                    final h9.c_2 mapBuilder = new h9.c_2(8);
                    mapBuilder.put("reason", next.getReason());
                    mapBuilder.put("time", next.getTimestamp());
                    mapBuilder.put("status", next.getStatus());
                    mapBuilder.put("pssKb", next.getPss());
                    mapBuilder.put("rssKb", next.getRss());
                    if (appVersion != null) {
                        mapBuilder.put("appVersion", appVersion);
                    }
                    final String description = next.getDescription();
                    if (description != null) {
                        mapBuilder.put("description", y9.g_2.f0(description, 200));
                    }
                    // Traces are read only for reasons 4, 5 and 6; other exits get no trace entry.
                    if (next.getReason() == 4 || next.getReason() == 5 || next.getReason() == 6) {
                        final String trace = readTrace(next);
                        if (trace != null) {
                            mapBuilder.put("trace", trace);
                        }
                    }
                    collection.add(g9.t_2.L(mapBuilder));
                }
                previousExits = collection;
            }
            catch (Throwable t) {
                // Any failure while reading exits falls back to g9.q_2.o, the same as on older
                // SDKs, instead of failing the whole report.
                previousExits = g9.q_2.o;
            }
        }
        else {
            previousExits = g9.q_2.o;
        }
        final Map session;
        // Session data is copied under lock, and toMap converts each JSON entry, so the report
        // holds maps and lists instead of JSON objects.
        synchronized (StabilityDiagnostics.lock) {
            loadState(context);
            final f9.b_2 contextPair = new f9.b_2("contextId", StabilityDiagnostics.sessionContext);
            final ArrayList breadcrumbList = new ArrayList(g9.k_2.P(StabilityDiagnostics.breadcrumbs));
            for (final Object next : StabilityDiagnostics.breadcrumbs) {
                breadcrumbList.add(toMap((JSONObject)next));
            }
            final f9.b_2 breadcrumbPair = new f9.b_2("breadcrumbs", breadcrumbList);
            final ArrayList cameraEventList = new ArrayList(g9.k_2.P(StabilityDiagnostics.cameraEvents));
            for (final Object next : StabilityDiagnostics.cameraEvents) {
                cameraEventList.add(toMap((JSONObject)next));
            }
            session = g9.t_2.O(contextPair, breadcrumbPair, new f9.b_2("cameraEvents", cameraEventList));
        }
        final Map device = g9.t_2.O(new f9.b_2[] {
                new f9.b_2("model", Build.MODEL),
                new f9.b_2("sdk", Integer.valueOf(Build.VERSION.SDK_INT)),
                new f9.b_2("os", Build.VERSION.RELEASE),
                new f9.b_2("previousExits", previousExits),
                new f9.b_2("lastJavaClass", sharedPreferences.getString("class", null)),
                new f9.b_2("lastJavaTime", Long.valueOf(sharedPreferences.getLong("time", 0L))),
                new f9.b_2("lastJavaFrames", sharedPreferences.getString("frames", null)),
                new f9.b_2("lastJavaId", sharedPreferences.getString("id", null)),
                new f9.b_2("lastJavaContext", sharedPreferences.getString("javaContext", null)),
                new f9.b_2("lastJavaAppVersion", sharedPreferences.getString("javaAppVersion", null)) });
        final LinkedHashMap report = new LinkedHashMap(device);
        report.putAll(session);
        return report;
    }

    /**
     * Iterates backward and returns the appVersion of the first window where start <= timestamp <
     * end and the pid matches. For example, start 1000, end 5000 and pid 42 match timestamp 4999
     * but not 5000. The default start and end values mean a window missing either one never
     * matches.
     */
    public static String findAppVersion(final long timestamp, final int pid) {
        synchronized (StabilityDiagnostics.lock) {
            final ListIterator listIterator = StabilityDiagnostics.processWindows.listIterator(StabilityDiagnostics.processWindows.e());
            while (listIterator.hasPrevious()) {
                final JSONObject jsonObject = (JSONObject)listIterator.previous();
                if (timestamp >= jsonObject.optLong("start", Long.MAX_VALUE) && timestamp < jsonObject.optLong("end", 0L) && pid == jsonObject.optInt("pid", -1)) {
                    return jsonObject.optString("appVersion");
                }
            }
            return null;
        }
    }

    /**
     * Reads the whole trace in 8192-char chunks and applies y9.g_2.f0 with 4000. It returns null
     * when there is no stream or when any step fails, and closes the stream after a successful
     * read.
     */
    public static String readTrace(final ApplicationExitInfo applicationExitInfo) {
        try {
            final InputStream inputStream = applicationExitInfo.getTraceInputStream();
            if (inputStream == null) {
                return null;
            }
            String trace;
            try {
                final Reader reader = new BufferedReader(new InputStreamReader(inputStream, y9.a_2.a), 8192);
                final StringWriter stringWriter = new StringWriter();
                final char[] buffer = new char[8192];
                for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                    stringWriter.write(buffer, 0, read);
                }
                final String string = stringWriter.toString();
                string.getClass();
                trace = y9.g_2.f0(string, 4000);
            }
            catch (Throwable t) {
                y.d_2.e(inputStream, t);
                throw t;
            }
            inputStream.close();
            return trace;
        }
        catch (Throwable t) {
            return null;
        }
    }

    /**
     * Appends the last limit JSON objects of the stored array to events without clearing events
     * first. Stored strings over 32768 bytes are ignored, entries that are not objects are
     * skipped, and errors go to p8.c_2.l. With 40 stored and limit 32, reading starts at index 8.
     */
    public static final void restoreEvents(final SharedPreferences sharedPreferences, final String key, final g9.g_2 events, final int limit) {
        try {
            final String string = sharedPreferences.getString(key, (String)null);
            if (string != null) {
                final byte[] bytes = string.getBytes(y9.a_2.a);
                bytes.getClass();
                if (bytes.length <= 32768) {
                    final JSONArray jsonArray = new JSONArray(string);
                    int index = jsonArray.length() - limit;
                    if (index < 0) {
                        index = 0;
                    }
                    final int length = jsonArray.length();
                    for (; index < length; index++) {
                        final JSONObject optJSONObject = jsonArray.optJSONObject(index);
                        if (optJSONObject != null) {
                            events.addLast(optJSONObject);
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            p8.c_2.l(t);
        }
    }

    public static String formatFrame(final StackTraceElement stackTraceElement) {
        final String methodName = stackTraceElement.getMethodName();
        String s;
        if (s9.h_2.a(methodName, "<init>")) {
            s = "constructor";
        }
        else if (s9.h_2.a(methodName, "<clinit>")) {
            s = "staticInitializer";
        }
        else {
            s = stackTraceElement.getMethodName();
        }
        return y9.g_2.f0(stackTraceElement.getClassName() + "." + s + ":" + stackTraceElement.getLineNumber(), 150);
    }

    /**
     * Copies each key into a LinkedHashMap in iteration order. JSON arrays become lists of their
     * elements read with optString, JSONObject.NULL becomes null, and other values are kept as
     * they are.
     */
    public static final LinkedHashMap toMap(final JSONObject jsonObject) {
        final Iterator<String> keys = jsonObject.keys();
        keys.getClass();
        final x9.b_2 sequence = x9.c_2.M(keys);
        final LinkedHashMap map = new LinkedHashMap();
        for (final Iterator iterator = sequence.iterator(); iterator.hasNext();) {
            final Object key = iterator.next();
            Object value = jsonObject.opt((String)key);
            if (value instanceof JSONArray) {
                final JSONArray jsonArray = (JSONArray)value;
                final v9.a_2 range = a.a_2.J(0, jsonArray.length());
                final ArrayList list = new ArrayList(g9.k_2.P(range));
                final v9.b_2 indices = (v9.b_2)range.iterator();
                while (indices.q) {
                    list.add(jsonArray.optString(indices.nextInt()));
                }
                value = list;
            }
            else if (s9.h_2.a(value, JSONObject.NULL)) {
                value = null;
            }
            map.put(key, value);
        }
        return map;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
