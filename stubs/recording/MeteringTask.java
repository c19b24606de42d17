// The scheduled FocusMeteringControl Runnables of CameraX under the name the decompiled files use; only library code that no job reaches uses it.
package recording;

public class MeteringTask implements Runnable {
    public final int kind;
    public final long sequence;
    public final FocusController controller;

    public MeteringTask(int kind, long sequence, FocusController controller) {
        this.kind = kind;
        this.sequence = sequence;
        this.controller = controller;
    }

    @Override
    public void run() {
    }
}
