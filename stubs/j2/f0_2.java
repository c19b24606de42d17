// media3's Metadata under the name the decompiled extractors use: a list of metadata entries.
package j2;

public final class f0_2 {
    public final e0_2[] entries;

    public f0_2(e0_2... entries) {
        this.entries = entries;
    }
}
