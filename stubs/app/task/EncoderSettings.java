// CameraX's VideoEncoderConfig under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

import android.util.Size;

public class EncoderSettings {
    public String mimeType;
    public int profile;
    public Object inputTimebase;
    public Size resolution;
    public int colorFormat;
    public DataSpaceMode dataSpace;
    public int frameRate;
    public int captureFrameRate;
    public int iFrameInterval;
    public int bitrate;
}
