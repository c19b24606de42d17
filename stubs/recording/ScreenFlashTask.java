// Camera2CapturePipeline.ScreenFlashTask of CameraX under the name the decompiled files use; only library code that no job reaches uses it.
package recording;

import flash.FlashListener;

public class ScreenFlashTask {
    public interface ScreenFlash {
        void apply(long expirationTimeMillis, FlashListener listener);
    }

    public ScreenFlash screenFlash;
}
