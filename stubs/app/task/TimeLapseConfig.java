// CameraX's VideoEncoderConfig (capture frame rate) under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

public class TimeLapseConfig {
    public int fps;
}
