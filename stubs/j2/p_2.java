// media3's Format.Builder under the name the decompiled extractors use: l is the container MIME type, k the metadata.
package j2;

public final class p_2 {
    public String l;
    public f0_2 k;
}
