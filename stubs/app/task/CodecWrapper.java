// CameraX's EncoderImpl.MediaCodecCallback under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

public class CodecWrapper {
    public CodecSession session;
    public boolean reset;
}
