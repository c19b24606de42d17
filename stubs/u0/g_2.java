// Stand-in for CameraX's ProcessCameraProvider (no camera device here), under the name the decompiled files use (b = the
// provider, a = bindToLifecycle, c = unbind, d = unbindAll): binding use cases to a lifecycle owner gives them that owner's
// camera, which runs while the owner is started.
package u0;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import cameraprovider.CameraHandle;
import util.UseCase;

/**
 * Binds use cases to one camera per lifecycle owner. Unlike CameraX's ProcessCameraProvider, which
 * throws IllegalStateException when bindToLifecycle, unbind or unbindAll is called off the main
 * thread, this stub accepts calls from any thread and serializes those three methods with
 * synchronized.
 */
public class g_2 implements provider.CameraBinder {
    public static final g_2 b = new g_2();

    private final List<CameraHandle> cameras = new ArrayList<>();

    public static i0.d_2 getInstance(Context context) {
        return i0.d_2.of(b);
    }

    @Override
    public synchronized b_2 bind(LifecycleOwner owner, capture.LensSelector selector, UseCase... useCases) {
        b_2 camera = null;
        for (CameraHandle bound : cameras) {
            if (bound.owner == owner) {
                if (bound.selector.lensFacing != selector.lensFacing && !bound.useCases.isEmpty()) {
                    throw new IllegalArgumentException("The lifecycle owner is already bound to another camera");
                }
                camera = (b_2) bound;
            }
        }
        for (UseCase useCase : useCases) {
            if (useCase.camera != null && useCase.camera != camera) {
                throw new IllegalStateException("Use case is already bound to another camera");
            }
        }
        if (camera == null) {
            camera = new b_2(this, owner, selector);
            cameras.add(camera);
        }
        for (UseCase useCase : useCases) {
            if (useCase.camera == null) {
                camera.add(useCase);
            }
        }
        return camera;
    }

    @Override
    public synchronized void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            CameraHandle camera = useCase.camera;
            if (camera != null) {
                camera.remove(useCase);
                if (camera.useCases.isEmpty()) {
                    camera.release();
                    cameras.remove(camera);
                }
            }
        }
    }

    @Override
    public synchronized void unbindAll() {
        for (CameraHandle camera : new ArrayList<>(cameras)) {
            unbind(camera.useCases.toArray(new UseCase[0]));
        }
    }

    @Override
    public void shutdown() {
        unbindAll();
    }

    public final b_2 a(LifecycleOwner owner, y.s_2 selector, y.b2... useCases) {
        return bind(owner, selector, useCases);
    }

    public final void c(y.b2... useCases) {
        unbind(useCases);
    }

    public final void d() {
        unbindAll();
    }
}
