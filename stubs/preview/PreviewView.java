// CameraX's PreviewView under the name the decompiled files use (its ScaleType is preview.ScaleType, its ImplementationMode
// preview.ImplementationMode).
package preview;

import android.content.Context;

public class PreviewView extends androidx.camera.view.PreviewView {
    public PreviewView(Context context) {
        super(context);
    }

    public final void setScaleType(preview.ScaleType scaleType) {
        setScaleType(ScaleType.valueOf(scaleType.name()));
    }

    public final void setImplementationMode(preview.ImplementationMode implementationMode) {
        setImplementationMode(ImplementationMode.valueOf(implementationMode.name()));
    }
}
