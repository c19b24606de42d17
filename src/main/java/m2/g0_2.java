package m2;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory; kind 1 makes the daemon thread that writes the stability diagnostics.
 */
public final class g0_2 implements ThreadFactory {
    public final int kind;

    public g0_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "stability_diagnostics");
        thread.setDaemon(true);
        return thread;
    }
}
