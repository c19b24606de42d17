// media3's Consumer under the name the decompiled code uses.
package m2;

public interface f_2 {
    void accept(Object value);
}
