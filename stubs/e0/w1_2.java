// CameraX's MutableOptionsBundle under the name the decompiled files use (z = insertOption).
package e0;

import options.MutableOptions;

public class w1_2 extends MutableOptions {
    public void z(g_2 option, Object value) {
        put(option, value);
    }
}
