// A CameraX use-case holder under the name the decompiled files use (u = its processing node); only library code that no job reaches uses it.
package s0;

public class e_2 {
    public a6.d_2 u;
}
