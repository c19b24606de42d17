// Stand-in for CameraX's Recorder (no camera device or video encoder here): one recording at a time, fed with the frames of
// the camera its VideoCapture is bound to. Its encoder fields are there for library code that no job reaches.
package video;

import android.graphics.Bitmap;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

import app.task.EncoderSettings;
import processing.EncoderState;

public class RecorderSession {
    public Object encoderFactory;
    public Executor sequentialExecutor;
    public Executor executor;
    public Object mediaSpec;
    public Object capabilities;
    public EncoderState encoderSession;
    public boolean fixDefaultDataSpace;
    public EncoderSettings encoderSettings;
    private ActiveRecording active;

    public static Object getValue(Object observable) {
        return observable;
    }

    public synchronized v0.f0_2 start(Recording output, Executor executor, Consumer<VideoRecordEvent> listener) {
        if (active != null) {
            throw new IllegalStateException("A recording is already in progress");
        }
        v0.f0_2 recording = new v0.f0_2(this, output, executor, listener);
        active = recording;
        return recording;
    }

    public synchronized boolean hasActiveRecording() {
        return active != null;
    }

    synchronized void finished(ActiveRecording recording) {
        if (active == recording) {
            active = null;
        }
    }

    void onFrame(Bitmap frame) {
        ActiveRecording recording;
        synchronized (this) {
            recording = active;
        }
        if (recording != null) {
            recording.write(frame);
        }
    }
}
