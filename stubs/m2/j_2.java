// media3's ListenerSet.Event under the name the decompiled code uses.
package m2;

public interface j_2 {
    void a(Object listener);
}
