// CameraX's AspectRatioStrategy under the name the decompiled files use (c = RATIO_4_3_FALLBACK_AUTO_STRATEGY).
package r0;

public final class a_2 {
    public static final a_2 c = new a_2();
}
