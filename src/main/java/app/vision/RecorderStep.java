/*
 * The session and recorder are fixed at construction, and the PoseRecorder they belong to supplies
 * the lock, main handler and callback that the steps use. Action 0 handles one pending frame and
 * re-arms draining. Action 1 fires the start timeout. Action 2 creates the video recorder. Action
 * 3 stops the session, and any other value moves a starting session to recording.
 */
package app.vision;

import collections.Lists;
import util.MessageEvent;

// Runs one recorder step for a session; the action selects which step.
public final class RecorderStep implements Runnable {
    /**
     * Values 0 to 3 have their own cases, and every other value takes the default branch.
     */
    public final int action;
    public final RecognitionSession session;
    public final PoseRecorder recorder;

    /**
     * This two-argument form always builds the action-2 step that creates the video recorder.
     */
    public RecorderStep(RecognitionSession session, PoseRecorder recorder) {
        this.action = 2;
        this.session = session;
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                // Process one frame, then reschedule while the session is still active.
                PoseRecorder recorder = this.recorder;
                RecognitionSession session = this.session;
                try {
                    Frame frame = recorder.takePendingFrame(session);
                    if (frame != null) {
                        recorder.processFrame(session, frame);
                    }
                } catch (Throwable error) {
                    // A failure while taking or processing a frame stops the session with that
                    // error. The reschedule check below still runs afterwards.
                    recorder.stopSession(session, error);
                }
                boolean reschedule;
                // hasPendingFrame is cleared and possibly set again inside recorder.lock, so the
                // status check and the flag update happen together for other code holding that
                // lock.
                synchronized (recorder.lock) {
                    reschedule = false;
                    session.hasPendingFrame = false;
                    // Rescheduling needs all three: a last frame, a status of "starting" or
                    // "recording", and a session that is not paused. A paused session or one with
                    // no lastFrame ends the loop with hasPendingFrame false.
                    if (session.lastFrame != null && Lists.listOf(new String[]{"starting", "recording"}).contains(session.status) && !session.paused) {
                        reschedule = true;
                        session.hasPendingFrame = true;
                    }
                }
                if (reschedule) {
                    // drainQueue is called after the lock is released, not while holding it.
                    recorder.drainQueue(session);
                }
                return;
            }
            case 1: {
                // Start timeout: no encodable camera frame arrived in time.
                PoseRecorder recorder = this.recorder;
                RecognitionSession session = this.session;
                // A stale timeout is ignored. It only fires for the recorder's current session
                // while that session is still "starting" and not finished.
                if (recorder.session == session && session.status.equals("starting") && !session.finished) {
                    recorder.onError(new IllegalStateException("录像启动超时，没有收到可编码的相机画面"));
                }
                return;
            }
            case 2: {
                RecognitionSession session = this.session;
                PoseRecorder recorder = this.recorder;
                try {
                    // On success the session gets a recorder sized to its width and height and is
                    // marked running. If construction throws, running is never set and the session
                    // is stopped with the error.
                    session.callback = new PoseVideoRecorder(recorder.context, session.width, session.height);
                    session.running = true;
                } catch (Throwable error) {
                    recorder.stopSession(session, error);
                }
                return;
            }
            case 3:
                // Stops the session with a null error.
                this.recorder.stopSession(this.session, null);
                return;
            default: {
                // First frame arrived: switch from "starting" to "recording".
                PoseRecorder recorder = this.recorder;
                RecognitionSession session = this.session;
                // Only the recorder's current session, and only while it is still "starting", is
                // switched. Repeated posts of this step therefore change state and notify at most
                // once.
                if (recorder.session == session && session.status.equals("starting")) {
                    session.status = "recording";
                    // The session's processor is the pending start-timeout step. Removing it from
                    // the main handler keeps case 1 from firing after recording has begun.
                    RecorderStep startTimeout = session.processor;
                    if (startTimeout != null) {
                        recorder.mainHandler.removeCallbacks(startTimeout);
                    }
                    recorder.callback.onStateChanged("recording", null, "正在录制骨架和角度（无音轨）");
                    // frameReady ensures the MessageEvent is posted to the main handler only once
                    // per session.
                    if (!session.frameReady) {
                        session.frameReady = true;
                        recorder.mainHandler.post(new MessageEvent(9, session, null));
                    }
                }
                return;
            }
        }
    }

    public RecorderStep(PoseRecorder recorder, RecognitionSession session, int action) {
        this.action = action;
        this.recorder = recorder;
        this.session = session;
    }
}
