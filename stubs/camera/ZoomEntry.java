// CameraX's CameraInfo under the name the decompiled files use (zoomState = its CameraInfoInternal).
package camera;

public class ZoomEntry extends ChannelEntry {
    public final Internal zoomState;

    public ZoomEntry(String id, Internal internal) {
        super(id, internal);
        this.zoomState = internal;
    }
}
