// CameraX's ImageProxy.PlaneProxy under the name the decompiled files use (a = row stride, b = pixel stride, c = buffer).
package y;

import java.nio.ByteBuffer;

public interface e1_2 extends capture.FramePlane {
    default int a() {
        return getRowStride();
    }

    default int b() {
        return getPixelStride();
    }

    default ByteBuffer c() {
        return getBuffer();
    }
}
