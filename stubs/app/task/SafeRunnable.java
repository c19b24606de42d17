// CameraX's VideoEncoderConfig.Builder under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

public class SafeRunnable extends EncoderSettings {
    public EncoderSettings build() {
        EncoderSettings settings = new EncoderSettings();
        settings.mimeType = mimeType;
        settings.profile = profile;
        settings.inputTimebase = inputTimebase;
        settings.resolution = resolution;
        settings.colorFormat = colorFormat;
        settings.dataSpace = dataSpace;
        settings.frameRate = frameRate;
        settings.captureFrameRate = captureFrameRate;
        settings.iFrameInterval = iFrameInterval;
        settings.bitrate = bitrate;
        return settings;
    }
}
