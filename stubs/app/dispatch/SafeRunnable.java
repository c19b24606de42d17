// An R8-merged Runnable of CameraX's EncoderImpl under the name the decompiled files use; only library code that no job reaches uses it.
package app.dispatch;

import app.task.CodecWrapper;

public class SafeRunnable implements Runnable {
    public final int kind;
    public final CodecWrapper wrapper;

    public SafeRunnable(int kind, CodecWrapper wrapper) {
        this.kind = kind;
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
    }
}
