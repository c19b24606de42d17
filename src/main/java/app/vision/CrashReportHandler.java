/*
 * Records an uncaught exception into the stability_diagnostics_v1 shared preferences and then
 * hands it on to the handler it wraps. Under StabilityDiagnostics.lock it loads the saved state
 * first, then writes a fresh random id, the session context, the app version, the throwable's
 * class name, the current time and the stack frames joined with newlines. Any failure while
 * recording is swallowed so the wrapped handler still runs.
 */
package app.vision;

import android.content.Context;

import java.util.UUID;

import app.datastore.CoverageFormatter;
import collections.CollectionUtils;
import collections.IterableUtils;
import text.StringSearch;

public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler fallback;
    public final Context context;

    public CrashReportHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, Context context) {
        this.fallback = uncaughtExceptionHandler;
        this.context = context;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable th) {
        // Read before the try so the chained call at the end does not depend on the recording
        // succeeding.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.fallback;
        try {
            synchronized (StabilityDiagnostics.lock) {
                Context context = this.context;
                StabilityDiagnostics.loadState(context);
                StackTraceElement[] stackTrace = th.getStackTrace();
                // commit() writes synchronously, so the record is stored before the wrapped
                // handler runs and the process may end.
                context.getSharedPreferences("stability_diagnostics_v1", 0)
                        .edit()
                        .putString("id", UUID.randomUUID().toString())
                        .putString("javaContext", StabilityDiagnostics.sessionContext)
                        .putString("javaAppVersion", StabilityDiagnostics.getAppVersion(context))
                        .putString("class", StringSearch.take(th.getClass().getName(), 160))
                        .putLong("time", System.currentTimeMillis())
                        .putString("frames", IterableUtils.joinToString(CollectionUtils.asList(stackTrace), "\n", null, null, new CoverageFormatter(9), 30))
                        .commit();
            }
        } catch (Throwable unused) {
            // Recording the crash must never keep the previous handler from running.
        }
        uncaughtExceptionHandler.uncaughtException(thread, th);
    }
}
