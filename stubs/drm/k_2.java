// media3's UnsupportedDrmException under the name the decompiled DRM code uses.
package drm;

public final class k_2 extends Exception {
    public k_2() {
        super();
    }
}
