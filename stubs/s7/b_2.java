// MediaPipe tasks' TasksStatsProtoLogger under the name the decompiled code uses: the counters and pending invocation times; b builds an invocation report from a snapshot difference, a logs an event (no telemetry transport here).
package s7;

import android.util.Log;

import app.metrics.InputData;
import app.metrics.InvocationStats;
import app.metrics.Scheduler;
import app.metrics.SolutionEvent;

import java.util.NavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class b_2 {
    public final Scheduler b;
    public final NavigableMap o_2 = new ConcurrentSkipListMap();
    public final AtomicInteger h = new AtomicInteger();
    public final AtomicInteger i = new AtomicInteger();
    public final AtomicInteger j = new AtomicInteger();
    public final AtomicInteger k = new AtomicInteger();
    public final AtomicLong l = new AtomicLong();
    public final AtomicLong m = new AtomicLong();
    public final AtomicLong n = new AtomicLong();
    public long f = System.currentTimeMillis();
    public a_2 g = new a_2(0, 0, 0, 0, 0L, 0L, 0L);

    public b_2(Scheduler solutionName) {
        this.b = solutionName;
    }

    public InvocationStats b(a_2 delta) {
        com.google.protobuf.w_2 count = InputData.newBuilder();
        count.h();
        InputData.setCount((InputData) count.p, delta.c);
        com.google.protobuf.w_2 report = InvocationStats.newBuilder();
        report.h();
        InvocationStats stats = (InvocationStats) report.p;
        InvocationStats.setPipelineAverageLatencyMs(stats, delta.c == 0 ? 0L : delta.e / delta.c);
        InvocationStats.setPipelinePeakLatencyMs(stats, delta.f);
        InvocationStats.setElapsedTimeMs(stats, delta.g);
        InvocationStats.setDropped(stats, delta.d);
        InvocationStats.addInvocationCount(stats, (InputData) count.d());
        return (InvocationStats) report.d();
    }

    public void a(SolutionEvent event) {
        Log.d("TasksStatsProtoLogger", String.valueOf(event));
    }
}
