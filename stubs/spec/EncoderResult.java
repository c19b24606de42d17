// CameraX's VideoMimeInfo under the name the decompiled files use; only library code that no job reaches uses it.
package spec;

import camera.EncoderSpec;

public class EncoderResult {
    public EncoderSpec encoderSpec;
    public String mimeType;
}
