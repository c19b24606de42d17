// CameraX's ProcessCameraProvider companion object under the name the decompiled files use.
package cameraprovider;

public final class ProviderRegistry {
    public static final ProviderRegistry instance = new ProviderRegistry();
}
