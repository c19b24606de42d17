// media3's SeekMap.Unseekable under the name the decompiled extractors use.
package o3;

public class s_2 {
    public final long durationUs;

    public s_2(long durationUs) {
        this.durationUs = durationUs;
    }
}
