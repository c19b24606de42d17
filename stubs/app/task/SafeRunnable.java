// CameraX's VideoEncoderConfig.Builder under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

public class SafeRunnable extends EncoderSettings {
    public EncoderSettings build() {
        return this;
    }
}
