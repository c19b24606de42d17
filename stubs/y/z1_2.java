// CameraX's SurfaceRequest under the name the decompiled files use (d = willNotProvideSurface, b = provideSurface); only library code that no job reaches uses it.
package y;

import android.view.Surface;

import java.util.concurrent.Executor;

public class z1_2 extends util.SurfaceRequest {
    public static class Completer {
        public boolean b(Object value) {
            return false;
        }
    }

    public static class Camera {
        public boolean a() {
            return false;
        }
    }

    public final Completer k = new Completer();
    public final Camera c = new Camera();

    public void d() {
        willNotProvideSurface();
    }

    public void b(Surface surface, Executor executor, androidx.core.util.Consumer<?> resultListener) {
    }
}
