// CameraX's AsyncFunction under the name the decompiled files use; only library code that no job reaches uses it.
package i0;

public interface a_2 {
    x6.c_2 apply(Object input);
}
