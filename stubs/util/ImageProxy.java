// CameraX's ImageProxy under the name the decompiled files use.
package util;

public interface ImageProxy extends AutoCloseable {
    int getFormat();

    ImagePlane[] getPlanes();

    @Override
    void close();
}
