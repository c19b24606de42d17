// CameraX's PreviewView under the name the decompiled files use.
package cameraview;

import android.content.Context;

public class PreviewView extends androidx.camera.view.PreviewView {
    public PreviewView(Context context) {
        super(context);
    }
}
