// media3's DefaultAudioSink shared release-executor state under the name the decompiled code uses.
package sink;

import java.util.concurrent.ExecutorService;

public final class AudioThreadPool {
    public static final Object LOCK = new Object();
    public static int pendingReleases;
    public static ExecutorService releaseExecutor;

    private AudioThreadPool() {
    }
}
