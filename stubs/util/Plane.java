// CameraX's ImageProxy.PlaneProxy under the name the decompiled files use.
package util;

import java.nio.ByteBuffer;

public interface Plane {
    ByteBuffer getBuffer();

    int getRowStride();

    int getPixelStride();
}
