// CameraX's SettableImageProxy (a camera frame around its image) under the name the decompiled files use.
package capture;

public class CameraFrame extends util.CameraFrame {
    public final y.f1_2 proxy;

    public CameraFrame(y.f1_2 proxy, ImageInfo imageInfo, int width, int height) {
        super(proxy, imageInfo, width, height);
        this.proxy = proxy;
    }
}
