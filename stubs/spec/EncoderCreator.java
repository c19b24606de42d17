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
    public final String mimeType;
    public final FrameRequest inputTimebase;
    public final Size resolution;

    public EncoderCreator(String mimeType, FrameRequest inputTimebase, SurfaceConfig videoSpec, Size resolution, CaptureConfig dynamicRange, Range frameRate) {
        this.mimeType = mimeType;
        this.inputTimebase = inputTimebase;
        this.resolution = resolution;
    }

    @Override
    public Object get() {
        EncoderSettings settings = new EncoderSettings();
        settings.mimeType = mimeType;
        settings.inputTimebase = inputTimebase;
        settings.resolution = resolution;
        return settings;
    }
}
