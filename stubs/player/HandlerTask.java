// media3 lambda posted to a handler, under the name the decompiled code uses: kind 10 tells an audio release listener that its track is released.
package player;

public final class HandlerTask implements Runnable {
    public final int kind;
    public final Object target;

    public HandlerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 10) {
            ((audio.ReleaseListener) target).onReleased();
        }
    }
}
