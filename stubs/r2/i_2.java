// media3's PlayerId under the name the decompiled DRM code uses.
package r2;

public final class i_2 {
}
