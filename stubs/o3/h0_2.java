// media3's TrackOutput under the name the decompiled extractors use: receives the track's format.
package o3;

public interface h0_2 {
    void format(j2.q_2 format);
}
