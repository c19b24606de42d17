// CameraX's MediaCodecDefaultDataSpaceQuirk; only library code that no job reaches uses it.
package androidx.camera.video.internal.compat.quirk;

public final class MediaCodecDefaultDataSpaceQuirk {
}
