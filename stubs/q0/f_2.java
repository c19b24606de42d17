// CameraX's GLUtils.InputFormat under the name the decompiled files use; only library code that no job reaches uses it.
package q0;

public enum f_2 {
    DEFAULT,
    YUV
}
