// CameraX's ResolutionStrategy under the name the decompiled files use (c = HIGHEST_AVAILABLE_STRATEGY).
package r0;

public final class d_2 {
    public static final d_2 c = new d_2();
}
