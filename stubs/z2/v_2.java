// media3's MediaCodecUtil.ScoreProvider under the name the decompiled codec code uses.
package z2;

public interface v_2 {
    int d(Object candidate);
}
