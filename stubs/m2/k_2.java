// media3's ListenerSet.IterationFinishedEvent under the name the decompiled code uses.
package m2;

public interface k_2 {
    void c(Object listener, j2.o flags);
}
