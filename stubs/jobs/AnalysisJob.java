// kotlinx.coroutines.Job (the pose-video analysis job) under the name the decompiled files use: cancel only.
package jobs;

import java.util.concurrent.CancellationException;

public interface AnalysisJob {
    void cancel(CancellationException cause);
}
