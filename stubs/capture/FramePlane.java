// CameraX's ImageProxy.PlaneProxy under the name the decompiled files use.
package capture;

import java.nio.ByteBuffer;

public interface FramePlane extends util.ImagePlane {
    default int rowStride() {
        return getRowStride();
    }

    default int pixelStride() {
        return getPixelStride();
    }

    default ByteBuffer buffer() {
        return getBuffer();
    }
}
