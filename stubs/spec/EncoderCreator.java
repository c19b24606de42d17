// CameraX's VideoEncoderConfigDefaultResolver under the name the decompiled files use; only library code that no job reaches uses it.
package spec;

import android.util.Range;
import android.util.Size;

import java.util.function.Supplier;

import app.task.EncoderSettings;
import camera.FrameRequest;
import util.CaptureConfig;
import video.SurfaceConfig;

public class EncoderCreator implements Supplier<Object> {
    public EncoderCreator(String mimeType, FrameRequest inputTimebase, SurfaceConfig videoSpec, Size resolution, CaptureConfig dynamicRange, Range frameRate) {
    }

    @Override
    public Object get() {
        return new EncoderSettings();
    }
}
