// CameraX's ResolutionFilter under the name the decompiled files use.
package resolution;

import java.util.ArrayList;
import java.util.List;

public interface SizeSelector {
    List selectSizes(ArrayList sizes);
}
