/*
 * Implements many unrelated callback interfaces in one class, and each method casts first and
 * second to the types its own caller expects. A handler must therefore be called only through the
 * method matching the values it was built with; any other pairing fails with a ClassCastException.
 * The behaviours cover recording loaded formats per track type, handing surfaces and completers to
 * camera code, checking capture-session surfaces, taking a snapshot, reading stored events with
 * their metadata, deleting events or recording failures, and timing MediaPipe results with a
 * periodic statistics report.
 */
package app.capture;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.Surface;

import com.google.mediapipe.framework.MediaPipeException;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketListCallback;

import e0.b1_2;
import e0.c1_2;
import e0.n1_2;
import e0.o1_2;
import e0.p1_2;
import e0.s1;
import e0.u0_2;

import j2.s0_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import r.d1_2;
import r.f2;
import r.h1_2;

import y.t1_2;
import y.y1_2;
import y.z1_2;

/**
 * Shared callback whose behaviour is chosen by {@code kind}; {@code first} and {@code second}
 * hold the values captured for that behaviour.
 */
public final class MultiTaskHandler implements n1_2, l1.j_2, m2.f_2, i6.b_2, h6.e_2,
        y1_2, i0.a_2, m2.k_2, m2.j_2, PacketListCallback, z2.v_2 {

    public final int kind;

    public final Object first;

    public final Object second;

    public MultiTaskHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void a(Object obj) {
        r2.a_2 eventInfo = (r2.a_2) this.first;
        d3.g_2 loadInfo = (d3.g_2) this.second;
        r2.g_2 collector = (r2.g_2) ((r2.b_2) obj);
        collector.getClass();
        // Without a period id the load cannot be tied to a session, so nothing is recorded.
        g3.d0_2 periodId = eventInfo.d;
        if (periodId != null) {
            j2.q_2 format = (j2.q_2) loadInfo.f;
            format.getClass();
            int reason = loadInfo.c;
            r2.f_2 sessions = collector.c;
            s0_2 timeline = eventInfo.b;
            periodId.getClass();
            a8.l_2 pending = new a8.l_2(format, reason, sessions.c(timeline, periodId));
            int trackType = loadInfo.b;
            // Track types 0 and 2 both store into p, 1 into q and 3 into r; any other type is
            // ignored. For example, type 2 skips the inner branches and falls through to p.
            if (trackType != 0) {
                if (trackType == 1) {
                    collector.q = pending;
                    return;
                } else if (trackType != 2) {
                    if (trackType != 3) {
                        return;
                    }
                    collector.r = pending;
                    return;
                }
            }
            collector.p = pending;
        }
    }

    @Override
    public void accept(Object obj) {
        // Forwards the load event's two fields together with the load info to the listener's D.
        g3.j0_2 loadEvent = (g3.j0_2) this.first;
        d3.g_2 loadInfo = (d3.g_2) this.second;
        ((g3.k0_2) obj).D(loadEvent.a, loadEvent.b, loadInfo);
    }

    @Override
    public Object k(l1.i_2 completer) {
        // Kind 2 hands the surface to the view's request and passes the completer along. Every
        // other kind stores the completer in the shared reference so another party can complete it
        // later. The returned string is only a label for the future.
        switch (this.kind) {
            case 2:
                f1.z_2 view = (f1.z_2) this.first;
                Surface surface = (Surface) this.second;
                t6.c_2.h("TextureViewImpl", "Surface set on Preview.");
                view.h.b(surface, g0.o.l(), new f1.u_2(1, completer));
                return "provideSurface[request=" + view.h + " surface=" + surface + "]";
            default:
                z1_2 request = (z1_2) this.first;
                ((AtomicReference) this.second).set(completer);
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")";
        }
    }

    @Override
    public x6.c_2 apply(Object obj) {
        switch (this.kind) {
            // The session's b runs before the surface's a, and only then is the session's m future
            // returned.
            case 8:
                h1_2 session = (h1_2) this.first;
                c1_2 surface = (p1_2) this.second;
                Void unusedResult = (Void) obj;
                session.b();
                surface.a();
                return session.m();
            case 9:
                r.s0_2 owner = (r.s0_2) this.first;
                l1.l_2 future = (l1.l_2) this.second;
                ScheduledExecutorService scheduler = owner.c;
                // Wraps the future with the constant 3000 and the owner's scheduler before passing
                // it on.
                g6.h_2 timeoutTask = new g6.h_2(2, 3000L, future, scheduler);
                return a.a_2.w(timeoutTask);
            case 10:
                f2 captureSession = (f2) this.first;
                ArrayList surfaces = (ArrayList) this.second;
                List results = (List) obj;
                t6.c_2.h("SyncCaptureSessionBase", "[" + captureSession + "] getSurface done with results: " + results);
                // Results and surfaces must be in the same order, because a null result is blamed
                // on the surface at the same index. For example, [s0, null, s2] fails naming
                // surfaces.get(1). An empty list fails, and otherwise all results are passed on.
                return results.isEmpty() ? new i0.l_2(1, new IllegalArgumentException("Unable to open capture session without surfaces")) : results.contains(null) ? new i0.l_2(1, new b1_2("Surface closed", (c1_2) surfaces.get(results.indexOf(null)))) : i0.j_2.e(results);
            default:
                e0.b_2 holder = (e0.b_2) this.first;
                ArrayList<u0_2> configs = (ArrayList) this.second;
                Void unusedValue = (Void) obj;
                r.l0_2 camera = (r.l0_2) holder.d;
                // Only the first config is read, so configs must not be empty. Quality defaults to
                // 100 and rotation to 0 when the config lacks them.
                Object qualityValue = configs.get(0).b.b(u0_2.j, 100);
                Objects.requireNonNull(qualityValue);
                int quality = ((Integer) qualityValue).intValue();
                Object rotationValue = configs.get(0).b.b(u0_2.i, 0);
                Objects.requireNonNull(rotationValue);
                int rotation = ((Integer) rotationValue).intValue();
                a6.d_2 pipeline = ((s0.e_2) camera.p).u;
                // Without a pipeline the call returns an already failed future instead of trying
                // the snapshot.
                if (pipeline != null) {
                    o0.f_2 processor = (o0.f_2) pipeline.p;
                    l1.i_2 snapshotCompleter = new l1.i_2();
                    snapshotCompleter.c = new l1.m_2();
                    l1.l_2 snapshotFuture = new l1.l_2(snapshotCompleter);
                    snapshotCompleter.b = snapshotFuture;
                    snapshotCompleter.a = r.j_2.class;
                    try {
                        o0.a_2 snapshotRequest = new o0.a_2(quality, rotation, snapshotCompleter);
                        processor.b(new s1(22, processor, snapshotRequest), new i0.h_2(1, snapshotCompleter));
                        snapshotCompleter.a = "DefaultSurfaceProcessor#snapshot";
                    } catch (Exception e) {
                        // A failure while submitting the request is reported through the snapshot
                        // future instead of being thrown.
                        snapshotFuture.b(e);
                    }
                    return i0.j_2.f(snapshotFuture);
                }
                return new i0.l_2(1, new Exception("Failed to take picture: pipeline is not ready."));
        }
    }

    @Override
    public void b(o1_2 value) {
        // The incoming value is ignored; kind 1 forwards the captured source and every other kind
        // forwards the captured state to the listener in second.
        switch (this.kind) {
            case 1:
                a6.e_2 source = (a6.e_2) this.first;
                ((n1_2) this.second).b(source);
                break;
            default:
                t1_2 state = (t1_2) this.first;
                ((n1_2) this.second).b(state);
                break;
        }
    }

    @Override
    public void c(Object obj, j2.o flags) {
        r2.d_2 collector = (r2.d_2) this.first;
        j2.n0_2 player = (j2.n0_2) this.second;
        r2.b_2 listener = (r2.b_2) obj;
        // The raw flags are combined with the collector's e before the listener receives them with
        // the player.
        d1_2 events = new d1_2(flags, collector.e);
        ((r2.g_2) listener).k(player, events);
    }

    @Override
    public int d(Object obj) {
        Context context = (Context) this.first;
        j2.q_2 format = (j2.q_2) this.second;
        z2.p_2 candidate = (z2.p_2) obj;
        String type = candidate.b;
        // Yields 1 only when the candidate's type equals the format's n or its alternative type
        // from z2.w_2.c, and both capability checks pass; otherwise 0.
        return (type.equals(format.n) || type.equals(z2.w_2.c(format))) && candidate.c(context, format, false) && candidate.d(format) ? 1 : 0;
    }

    @Override
    public void f(y.l_2 info) {
        o0.f_2 processor = (o0.f_2) this.first;
        // YUV is chosen only when the request's c.a() and the info's d flag are both true.
        q0.f_2 inputFormat = (((z1_2) this.second).c.a() && info.d) ? q0.f_2.YUV : q0.f_2.DEFAULT;
        o0.h_2 renderer = processor.o;
        q0.i_2.d((AtomicBoolean) renderer.d, true);
        q0.i_2.c((Thread) renderer.f);
        // The renderer is rebuilt through m only when the input format changes, so repeated
        // identical info costs nothing.
        if (((q0.f_2) renderer.n) != inputFormat) {
            renderer.n = inputFormat;
            renderer.m(renderer.c);
        }
    }

    @Override
    public Object apply_2(Object obj) {
        h6.g_2 store = (h6.g_2) this.first;
        z5.i_2 transportContext = (z5.i_2) this.second;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        store.getClass();
        ArrayList events = new ArrayList();
        Long contextId = h6.g_2.e(database, transportContext);
        // An unknown context leaves the event list empty. The query is capped at the store's r.b
        // rows.
        if (contextId != null) {
            h6.g_2.n(database.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null, String.valueOf(store.r.b)), new e0.d1_2(store, events, transportContext, 7));
        }
        HashMap metadata = new HashMap();
        StringBuilder selection = new StringBuilder("event_id IN (");
        // Builds a comma-separated id list with commas only between items; ids 5 and 9 give
        // "event_id IN (5,9)".
        for (int index = 0; index < events.size(); index++) {
            selection.append(((h6.b_2) events.get(index)).a);
            if (index < events.size() - 1) {
                selection.append(',');
            }
        }
        selection.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.toString(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Groups metadata rows into one set per event id so that each event is rebuilt at
                // most once below.
                Set entries = (Set) metadata.get(eventId);
                if (entries == null) {
                    entries = new HashSet();
                    metadata.put(eventId, entries);
                }
                entries.add(new h6.f_2(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        ListIterator iterator = events.listIterator();
        while (iterator.hasNext()) {
            h6.b_2 event = (h6.b_2) iterator.next();
            long eventId = event.a;
            if (metadata.containsKey(eventId)) {
                // Events with metadata are replaced in place by a copy whose payload holds every
                // name and value pair; events without metadata stay as they were.
                r.y1_2 builder = event.c.c();
                for (h6.f_2 entry : (Set<h6.f_2>) metadata.get(eventId)) {
                    builder.a(entry.a, entry.b);
                }
                iterator.set(new h6.b_2(eventId, event.b, builder.d()));
            }
        }
        return events;
    }

    @Override
    public Object e() {
        switch (this.kind) {
            case 4:
                g6.i_2 uploader = (g6.i_2) this.first;
                Iterable ids = (Iterable) this.second;
                h6.g_2 eventStore = uploader.c;
                eventStore.getClass();
                if (ids.iterator().hasNext()) {
                    // An empty id list skips the statement entirely, so no DELETE runs.
                    eventStore.d().compileStatement("DELETE FROM events WHERE _id in ".concat(h6.g_2.m(ids))).execute();
                }
                return null;
            default:
                g6.i_2 sender = (g6.i_2) this.first;
                // Each entry records its count under the key with the INVALID_PAYLOD reason.
                for (Map.Entry<String, Integer> entry : ((HashMap<String, Integer>) this.second).entrySet()) {
                    h6.g_2 failureStore = sender.i;
                    failureStore.i(entry.getValue().intValue(), d6.c_2.INVALID_PAYLOD, entry.getKey());
                }
                return null;
        }
    }

    @Override
    public void process(List list) {
        d1_2 handler = (d1_2) this.first;
        s7.b_2 stats = (s7.b_2) this.second;
        boolean reported = true;
        try {
            // A MediaPipe error is only logged, and timing below still uses the first packet's
            // timestamp.
            handler.q = ((v2.i_2) handler.p).i(list);
            ((Packet) list.get(0)).b();
        } catch (MediaPipeException e) {
            Log.e("OutputHandler", "Error occurs when getting MediaPipe task result. " + e);
        }
        long timestamp = ((Packet) list.get(0)).b();
        // Only results whose timestamp is still pending are timed, and removing it ensures each is
        // counted once.
        if (stats.o_2.containsKey(timestamp)) {
            long latency = System.currentTimeMillis() - ((Long) stats.o_2.remove(Long.valueOf(timestamp))).longValue();
            stats.j.incrementAndGet();
            // A result slower than 3000 ms counts as done but adds nothing to the totals or maxima
            // and never triggers a report.
            if (latency <= 3000) {
                stats.l.addAndGet(latency);
                AtomicLong maxSinceReport = stats.m;
                maxSinceReport.set(Math.max(maxSinceReport.get(), latency));
                AtomicLong maxOverall = stats.n;
                maxOverall.set(Math.max(maxOverall.get(), latency));
                s7.a_2 current = new s7.a_2(0, 0, 0, 0, 0L, 0L, 0L);
                synchronized (stats) {
                    // Entries older than this result are counted as dropped once the report interval has passed.
                    if (System.currentTimeMillis() > stats.f + 30000) {
                        stats.k.addAndGet(stats.o_2.headMap(Long.valueOf(timestamp)).size());
                        stats.o_2.headMap(Long.valueOf(timestamp)).clear();
                        int startCount = stats.h.get();
                        int submitCount = stats.i.get();
                        int doneCount = stats.j.get();
                        int dropCount = stats.k.get();
                        long latencyTotal = stats.l.get();
                        // The since-report maximum is reset as it is read, so each report carries
                        // the peak of its own interval.
                        long latencyMax = stats.m.getAndSet(0L);
                        long interval = System.currentTimeMillis() - stats.f;
                        current = new s7.a_2(startCount, submitCount, doneCount, dropCount, latencyTotal, latencyMax, interval);
                        stats.f = System.currentTimeMillis();
                    } else {
                        reported = false;
                    }
                }
                if (reported) {
                    int startTotal = current.a;
                    s7.a_2 previous = stats.g;
                    // Counts and total latency are cumulative, so the report sends differences
                    // from the previous snapshot; if done rose from 100 to 160, doneDelta is 60.
                    // Peak and span are already per interval and are sent unchanged.
                    int startDelta = startTotal - previous.a;
                    int submitDelta = current.b - previous.b;
                    int doneDelta = current.c - previous.c;
                    int dropDelta = current.d - previous.d;
                    long latencyDelta = current.e - previous.e;
                    long peak = current.f;
                    long span = current.g;
                    s7.a_2 delta = new s7.a_2(startDelta, submitDelta, doneDelta, dropDelta, latencyDelta, peak, span);
                    com.google.protobuf.w_2 builder = app.metrics.SolutionEvent.newBuilder();
                    app.metrics.Scheduler solution = stats.b;
                    builder.h();
                    app.metrics.SolutionEvent.setSolutionName((app.metrics.SolutionEvent) builder.p, solution);
                    app.metrics.EventName eventName = app.metrics.EventName.EVENT_INVOCATONS;
                    builder.h();
                    app.metrics.SolutionEvent.setEventName((app.metrics.SolutionEvent) builder.p, eventName);
                    app.metrics.InvocationStats report = stats.b(delta);
                    builder.h();
                    app.metrics.SolutionEvent.setInvocationReport((app.metrics.SolutionEvent) builder.p, report);
                    stats.a((app.metrics.SolutionEvent) builder.d());
                    // Storing the new snapshot makes it the baseline for the next report's
                    // differences.
                    stats.g = current;
                }
            }
        }
    }

    public void finishWith(v8.g_2 result) {
        m0.b_2 state = (m0.b_2) this.first;
        v8.c1_2 target = (v8.c1_2) this.second;
        // The state flag is cleared before the result is delivered, so anything the target
        // triggers already sees it cleared.
        state.a = false;
        target.d(result);
    }
}
