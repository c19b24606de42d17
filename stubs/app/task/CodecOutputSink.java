// CameraX's EncoderCallback under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

import app.capture.DeferredCall;

public interface CodecOutputSink {
    void onOutputBuffer(CodecOutputBuffer buffer);

    void dispatch(DeferredCall call);

    void onError(ErrorEvent error);
}
