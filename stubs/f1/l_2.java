// CameraX's PreviewView under the name the decompiled files use (its ScaleType is f1.j_2, its ImplementationMode f1.i_2).
package f1;

import android.content.Context;

public class l_2 extends cameraview.PreviewView {
    public l_2(Context context) {
        super(context);
    }

    public final void setScaleType(j_2 scaleType) {
        setScaleType(ScaleType.valueOf(scaleType.name()));
    }

    public final void setImplementationMode(i_2 implementationMode) {
        setImplementationMode(ImplementationMode.valueOf(implementationMode.name()));
    }
}
