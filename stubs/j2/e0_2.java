// media3's Metadata.Entry under the name the decompiled extractors use.
package j2;

public interface e0_2 {
}
