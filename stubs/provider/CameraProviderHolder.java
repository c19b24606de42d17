// CameraX's ProcessCameraProvider companion object under the name the decompiled files use.
package provider;

public final class CameraProviderHolder {
    public static final CameraProviderHolder INSTANCE = new CameraProviderHolder();
}
