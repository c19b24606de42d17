// media3's Metadata.Entry under the second name the decompiled metadata classes use.
package media;

public interface MetadataEntry extends j2.e0_2 {
}
