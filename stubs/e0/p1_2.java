// A CameraX DeferrableSurface (ImmediateSurface) under the name the decompiled files use; only library code that no job reaches uses it.
package e0;

public class p1_2 extends c1_2 {
}
