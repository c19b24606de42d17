// CameraX's VideoEncoderConfigVideoProfileResolver under the name the decompiled files use; only library code that no job reaches uses it.
package resolver;

import android.util.Range;
import android.util.Size;

import camera.EncoderSpec;
import camera.FrameRequest;
import util.CaptureConfig;
import video.SurfaceConfig;

public class EncoderWithSurface extends spec.EncoderCreator {
    public EncoderWithSurface(String mimeType, FrameRequest inputTimebase, SurfaceConfig videoSpec, Size resolution, EncoderSpec profile, CaptureConfig dynamicRange, Range frameRate, int kind) {
        super(mimeType, inputTimebase, videoSpec, resolution, dynamicRange, frameRate);
    }
}
