// CameraX's SettableImageProxy (a camera frame around its image) under the name the decompiled files use.
package util;

import android.graphics.Rect;

public class ImageFrame implements ImageProxy {
    public final ImageProxy planes;
    public final int width;
    public final int height;
    public final Object lock = new Object();
    public Rect cropRect;

    public ImageFrame(ImageProxy planes, int width, int height) {
        this.planes = planes;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getFormat() {
        return planes.getFormat();
    }

    @Override
    public ImagePlane[] getPlanes() {
        return planes.getPlanes();
    }

    @Override
    public void close() {
        planes.close();
    }
}
