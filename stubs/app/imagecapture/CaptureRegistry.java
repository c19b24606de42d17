// CameraX's TakePictureManager under the name the decompiled files use; only library code that no job reaches uses it.
package app.imagecapture;

import java.util.ArrayList;
import java.util.Collection;

public class CaptureRegistry {
    public final Collection states = new ArrayList();
}
