// An R8-merged Runnable of CameraX's EncoderImpl under the name the decompiled files use; only library code that no job reaches uses it.
package app.capture;

public class DeferredCall implements Runnable {
    public final int kind;
    public final Object value;

    public DeferredCall(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
    }
}
