// A library callback under the name the decompiled files use; only library code that no job reaches uses it.
package v8;

public interface c1_2 {
    void d(g_2 result);
}
