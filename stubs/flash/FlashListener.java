// CameraX's ImageCapture.ScreenFlashListener under the name the decompiled files use; only library code that no job reaches uses it.
package flash;

public interface FlashListener {
}
