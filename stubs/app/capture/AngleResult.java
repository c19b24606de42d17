// Flutter video_player's VideoPlayer under the name the decompiled handler uses (no player here): release closes it.
package app.capture;

public class AngleResult {
    public boolean closed;
    public playback.Controller controller;
    public state.StateHolder stateHolder;

    public void release() {
        closed = true;
    }
}
