// CameraX's ImageReaderProxy.OnImageAvailableListener under the name the decompiled files use; only library code that no job reaches uses it.
package e0;

public interface n1_2 {
    void b(o1_2 value);
}
