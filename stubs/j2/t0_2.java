// media3's TrackGroup under the name the decompiled media code uses.
package j2;

public final class t0_2 {
}
