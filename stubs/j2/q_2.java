// media3's Format under the name the decompiled media code uses: n is the sample MIME type, r_3 the DRM init data.
package j2;

public final class q_2 {
    public final String containerMimeType;
    public final f0_2 metadata;
    public String n;
    public Object r_3;

    public q_2(p_2 builder) {
        this.containerMimeType = builder.l;
        this.metadata = builder.k;
    }
}
