// media3's ExtractorInput under the name the decompiled extractors use: r = skipFully, g = readFully that may meet the end of input.
package o3;

public interface p_2 {
    void r(int length);

    long getPosition();

    boolean g(byte[] target, int offset, int length, boolean allowEndOfInput);

    void readFully(byte[] target, int offset, int length);
}
