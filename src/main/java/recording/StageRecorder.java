// Per-stage timing of a recognition run: each mark stores, under the stage's name, the milliseconds since the
// start and since the previous mark (a mark earlier than the previous one counts 0 since it). The decompiled
// files call start also begin, mark also capture and record, and timingOf also get.
package recording;

import app.vision.DebugTiming;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StageRecorder {
    public long startNanos;
    public long lastNanos;
    public final Map stages = new LinkedHashMap<String, DebugTiming>();

    public StageRecorder(int defaults) {
        start();
    }

    public void start() {
        startNanos = System.nanoTime();
        lastNanos = startNanos;
    }

    public void begin() {
        start();
    }

    public void mark(String stage) {
        long now = Math.max(lastNanos, System.nanoTime());
        long sinceStartMs = Math.max(0L, (now - startNanos) / 1000000L);
        long sinceLastMs = Math.max(0L, (now - lastNanos) / 1000000L);
        lastNanos = now;
        stages.put(stage, new DebugTiming(sinceStartMs, sinceLastMs));
    }

    public void capture(String stage) {
        mark(stage);
    }

    public void record(String stage) {
        mark(stage);
    }

    public DebugTiming timingOf(String stage) {
        return (DebugTiming) stages.get(stage);
    }

    public DebugTiming get(String stage) {
        return timingOf(stage);
    }
}
