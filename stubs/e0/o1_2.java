// CameraX's ImageReaderProxy under the name the decompiled files use; only library code that no job reaches uses it.
package e0;

public interface o1_2 {
}
