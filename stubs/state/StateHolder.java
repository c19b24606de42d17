// media3's DefaultTrackSelector under the name the decompiled video_player code uses: current parameters, changed under lock.
package state;

public final class StateHolder {
    public final Object lock = new Object();
    public SessionState current;

    public void set(SessionState state) {
        synchronized (lock) {
            current = state;
        }
    }
}
