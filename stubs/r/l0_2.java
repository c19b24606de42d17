// CameraX's Camera2CameraControlImpl holder under the name the decompiled files use (p = its use-case holder); only library code that no job reaches uses it.
package r;

public class l0_2 {
    public Object p;
}
