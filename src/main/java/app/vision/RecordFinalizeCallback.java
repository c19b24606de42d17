package app.vision;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import com.welbedor.app.ActionVideoCaptureActivity;

import java.io.File;

/**
 * Listens to ActionVideoCaptureActivity's recording. When it is finalized, the saved file is
 * returned, also when the recording stopped at the file size limit; a discarded recording closes
 * the screen without a file, and any other end is reported as an error.
 */
public final class RecordFinalizeCallback implements Consumer<VideoRecordEvent> {
    public final long fileSizeLimit;
    public final ActionVideoCaptureActivity activity;

    public RecordFinalizeCallback(long fileSizeLimit, ActionVideoCaptureActivity activity) {
        this.fileSizeLimit = fileSizeLimit;
        this.activity = activity;
    }

    @Override
    public final void accept(VideoRecordEvent event) {
        ActionVideoCaptureActivity activity = this.activity;
        if (!(event instanceof VideoRecordEvent.Finalize)) {
            return;
        }
        VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) event;
        activity.videoRecorder = null;
        File file = activity.outputFile;
        int error = finalize.getError();
        if (!activity.shouldSaveFlag) {
            activity.finishWithResult(null);
        } else if ((error == VideoRecordEvent.ERROR_NONE || error == VideoRecordEvent.ERROR_FILE_SIZE_LIMIT_REACHED)
                && file != null && file.length() > 0L) {
            activity.finishWithResult(file);
        } else {
            Throwable cause = finalize.getCause();
            activity.reportError("录像结束失败，请重试", cause != null ? cause : new IllegalStateException("Recording finalized with error " + error));
        }
    }
}
