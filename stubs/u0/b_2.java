// CameraX's Camera under the name the decompiled files use (a = getCameraControl, b = getCameraInfo).
package u0;

import androidx.lifecycle.LifecycleOwner;

public class b_2 extends cameraprovider.CameraHandle {
    public b_2(g_2 provider, LifecycleOwner owner, capture.LensSelector selector) {
        super(provider, owner, selector);
    }

    public final e0.e0_2 a() {
        return (e0.e0_2) getControl();
    }

    public final e0.f0_2 b() {
        return (e0.f0_2) getInfo();
    }
}
