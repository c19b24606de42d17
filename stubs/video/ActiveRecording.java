// Stand-in for CameraX's Recording (no camera device or video encoder here): it appends each camera frame it gets, as a
// JPEG of at most 640 pixels a side, to the output file (a Motion-JPEG stream, not an MP4 container); Start goes to the
// listener when it begins, Finalize once stop or close ends it or the size limit is reached.
package video;

import android.graphics.Bitmap;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * Writes camera frames as JPEGs to the output file. Unlike CameraX's Recording, it sends the
 * listener no Status events while recording, and pause and resume only stop and restart writing,
 * without sending Pause or Resume events.
 */
public class ActiveRecording {
    private static final int MAX_SIDE = 640;

    private final RecorderSession recorder;
    private final Recording output;
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private final OutputStream out;
    private long written;
    private int frames;
    private boolean paused;
    private boolean finished;
    private Bitmap encodedSource;
    private byte[] encodedFrame;

    public ActiveRecording(RecorderSession recorder, Recording output, Executor executor, Consumer<VideoRecordEvent> listener) {
        this.recorder = recorder;
        this.output = output;
        this.executor = executor;
        this.listener = listener;
        try {
            this.out = new FileOutputStream(output.file);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open the output file " + output.file, e);
        }
        executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public void stop() {
        finish(frames == 0 ? VideoRecordEvent.ERROR_NO_VALID_DATA : VideoRecordEvent.ERROR_NONE, null);
    }

    public void close() {
        stop();
    }

    synchronized void write(Bitmap frame) {
        if (finished || paused) {
            return;
        }
        if (frame != encodedSource) {
            float scale = Math.min(1.0f, (float) MAX_SIDE / Math.max(frame.getWidth(), frame.getHeight()));
            Bitmap small = scale < 1.0f ? Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), true) : frame;
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            small.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
            encodedSource = frame;
            encodedFrame = jpeg.toByteArray();
        }
        if (output.fileSizeLimit > 0 && written + encodedFrame.length > output.fileSizeLimit) {
            finish(VideoRecordEvent.ERROR_FILE_SIZE_LIMIT_REACHED, null);
            return;
        }
        try {
            out.write(encodedFrame);
            written += encodedFrame.length;
            frames++;
        } catch (IOException e) {
            finish(VideoRecordEvent.ERROR_NO_VALID_DATA, e);
        }
    }

    private synchronized void finish(int error, Throwable cause) {
        if (finished) {
            return;
        }
        finished = true;
        recorder.finished(this);
        try {
            out.close();
        } catch (IOException e) {
            cause = cause != null ? cause : e;
        }
        Throwable finalCause = cause;
        executor.execute(() -> listener.accept(new VideoRecordEvent.Finalize(error, finalCause)));
    }
}
