// CameraX's FocusMeteringResult under the name the decompiled files use; only library code that no job reaches uses it.
package y;

public class f0_2 {
}
