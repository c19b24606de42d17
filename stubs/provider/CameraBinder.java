// CameraX's ProcessCameraProvider under the name the decompiled files use (done by u0.g_2; INSTANCE = the provider).
package provider;

import androidx.lifecycle.LifecycleOwner;

import util.UseCase;

public interface CameraBinder extends cameraprovider.CameraProvider {
    CameraBinder INSTANCE = u0.g_2.b;

    cameraprovider.CameraHandle bind(LifecycleOwner owner, capture.LensSelector selector, UseCase... useCases);
}
