/*
 * Applies a seek to a session. It snapshots the session state under the holder's lock, then
 * rebuilds and installs it without entry 2 and with the given listener. Finally it seeks the
 * controller and, if asked, flushes.
 */
package app.capture;

import media.Listener;
import playback.ConfigReader;
import playback.Controller;
import state.SessionState;
import state.StateBuilder;
import state.StateHolder;

public final class SeekTask implements Runnable {
  public final Listener listener;
  public final long position;
  public final AngleResult session;
  public final boolean finishAfter;

  public SeekTask(AngleResult session, Listener listener, long position, boolean finishAfter) {
    this.session = session;
    this.listener = listener;
    this.position = position;
    this.finishAfter = finishAfter;
  }

  @Override
  public final void run() {
    AngleResult session = this.session;
    Listener listener = this.listener;
    long position = this.position;
    boolean finishAfter = this.finishAfter;
    Controller controller = session.controller;
    // A closed session, or one with no state holder, is left untouched and no seek happens.
    if (session.closed) {
      return;
    }
    StateHolder stateHolder = session.stateHolder;
    if (stateHolder != null) {
      SessionState current;
      synchronized ((stateHolder.lock)) {
        current = stateHolder.current;
      }
      // Throws NullPointerException if the holder has no current state.
      current.getClass();
      StateBuilder builder = new StateBuilder(current);
      builder.entries.remove((Integer) 2);
      builder.addListener(listener);
      stateHolder.set(new SessionState(builder));
      ConfigReader reader = (ConfigReader)controller;
      // The playback time is read just before the seek and passed along with the target position.
      reader.seekTo(position, reader.getPlaybackTime());

      if (finishAfter) {
        reader.flush();
        reader.setState(1, true);
      }
    }
  }
}
