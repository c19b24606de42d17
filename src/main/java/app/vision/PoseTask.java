// FrameDecodeTask under the name PoseVideoHandler uses.
package app.vision;

import callbacks.EventCallback;
import shared.ResultCallback;

import java.util.Map;

public final class PoseTask extends FrameDecodeTask {
    public PoseTask(PoseVideoHandler handler, String path, long positionMs, ResultCallback callback) {
        super(handler, path, positionMs, callback);
    }

    public PoseTask(PoseVideoHandler handler, long generation, EventCallback callback, Map event) {
        super(handler, generation, callback, event);
    }
}
