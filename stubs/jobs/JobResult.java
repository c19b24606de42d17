// media3's Id3Decoder.FramePredicate under the name the decompiled code uses: accepts(majorVersion, id0, id1, id2, id3).
package jobs;

public interface JobResult {
    boolean accepts(int majorVersion, int id0, int id1, int id2, int id3);
}
