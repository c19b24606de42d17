// A CameraX camera-info object that holds session callbacks, under the name the decompiled files use; only library code that no job reaches uses it.
package app.camera;

import java.util.Collection;

public interface ChannelEntry {
    Collection getHolders();
}
