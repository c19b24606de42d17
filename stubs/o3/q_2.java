// media3's ExtractorOutput under the name the decompiled extractors use: f = endTracks, o = seekMap, A = track.
package o3;

public interface q_2 {
    void f();

    void o(s_2 seekMap);

    h0_2 A(int id, int type);
}
