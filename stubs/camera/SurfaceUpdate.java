// The surface-update state of CameraX's VideoCapture under the name the decompiled files use; only library code that no job reaches uses it.
package camera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class SurfaceUpdate {
    public static class Holder {
        public final ArrayList callbacks = new ArrayList();
    }

    public final Holder surfaceHolder = new Holder();
    public final Collection listeners = new HashSet();
}
