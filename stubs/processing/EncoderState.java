// CameraX's VideoEncoderSession under the name the decompiled files use; only library code that no job reaches uses it.
package processing;

import java.util.concurrent.Executor;

import concurrent.CompleterBackedFuture;
import concurrent.CompleterFuture;

public class EncoderState {
    public final Object encoderFactory;
    public final Executor sequentialExecutor;
    public final Executor executor;
    public int state = 1;
    public Object surfaceRequest;
    public CompleterFuture releasedCompleter;
    public CompleterFuture readyToReleaseCompleter;
    public CompleterBackedFuture releasedFuture;
    public CompleterBackedFuture readyToReleaseFuture;

    public EncoderState(Object encoderFactory, Executor sequentialExecutor, Executor executor) {
        this.encoderFactory = encoderFactory;
        this.sequentialExecutor = sequentialExecutor;
        this.executor = executor;
    }
}
