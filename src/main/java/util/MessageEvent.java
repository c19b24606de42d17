package util;

import functions.CancelToken;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's merged Runnable lambdas that carry two captured values; {@code kind} picks the body.
 */
public class MessageEvent implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object value;

    public MessageEvent(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 6:
                // MainActivity.startRecognition: the recognition task runs on the recognition executor.
                ((CancelToken) this.value).invoke();
                return;
            case 8:
                // PoseVideoHandler's probe and transcode: the answer goes back on the main thread.
                ((MethodChannel.Result) this.owner).success(this.value);
                return;
            default:
                throw new IllegalStateException("Unknown MessageEvent kind " + this.kind);
        }
    }
}
