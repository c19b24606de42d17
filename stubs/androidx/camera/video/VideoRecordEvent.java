// CameraX's VideoRecordEvent: what a recording sends its listener, Start when it begins and Finalize when it has ended.
package androidx.camera.video;

public abstract class VideoRecordEvent {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_FILE_SIZE_LIMIT_REACHED = 2;
    public static final int ERROR_NO_VALID_DATA = 8;

    public static final class Start extends VideoRecordEvent {
    }

    public static final class Finalize extends VideoRecordEvent {
        private final int error;
        private final Throwable cause;

        public Finalize(int error, Throwable cause) {
            this.error = error;
            this.cause = cause;
        }

        public int getError() {
            return error;
        }

        public Throwable getCause() {
            return cause;
        }
    }
}
