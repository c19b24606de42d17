// A FutureCallback of CameraX's VideoEncoderSession under the name the decompiled files use; only library code that no job reaches uses it.
package bridge;

import com.google.common.util.concurrent.FutureCallback;

import processing.EncoderState;

public class ListenerWrapper implements FutureCallback<Object> {
    public final int kind;
    public final EncoderState session;

    public ListenerWrapper(int kind, EncoderState session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(Throwable error) {
    }
}
