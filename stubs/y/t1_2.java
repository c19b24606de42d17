// A CameraX value under the name the decompiled files use; only library code that no job reaches uses it.
package y;

public class t1_2 implements e0.o1_2 {
}
