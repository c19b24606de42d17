// A CameraX image reader value under the name the decompiled files use; only library code that no job reaches uses it.
package a6;

public class e_2 implements e0.o1_2 {
}
