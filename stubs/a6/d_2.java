// A CameraX processing-node holder under the name the decompiled files use (p = its surface processor); only library code that no job reaches uses it.
package a6;

public class d_2 {
    public Object p;
}
