// CameraX's forwarding camera info under the name the decompiled files use (b = its CameraInfoInternal).
package e0;

import camera.ChannelEntry;

public class c_2 extends camera.ZoomEntry implements f0_2 {
    public final ChannelEntry.Internal b;

    public c_2(String id, ChannelEntry.Internal internal) {
        super(id, internal);
        this.b = internal;
    }
}
