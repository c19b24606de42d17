// media3's ExtractorInput as the sniffer takes it, under the name the decompiled extractors use.
package o3;

public interface l_2 extends p_2 {
}
