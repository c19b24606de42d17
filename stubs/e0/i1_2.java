// CameraX's forwarding camera info under the name the decompiled files use (a = its CameraInfoInternal).
package e0;

import camera.ChannelEntry;

public class i1_2 extends c_2 {
    public final ChannelEntry.Internal a;

    public i1_2(String id, ChannelEntry.Internal internal) {
        super(id, internal);
        this.a = internal;
    }
}
