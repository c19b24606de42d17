// A closeable CameraX resource (ImageReaderProxy) under the name the decompiled files use; only library code that no job reaches uses it.
package y;

public interface t0_2 {
    void close();
}
