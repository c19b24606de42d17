// An R8-merged Runnable of CameraX's EncoderImpl (callback onEncodeStop) under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

public class StopTask implements Runnable {
    public final CodecOutputSink sink;
    public final int kind;

    public StopTask(CodecOutputSink sink, int kind) {
        this.sink = sink;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
