// CameraX's GLUtils checks under the name the decompiled files use; only library code that no job reaches uses it.
package q0;

import java.util.concurrent.atomic.AtomicBoolean;

public final class i_2 {
    private i_2() {
    }

    public static void d(AtomicBoolean initialized, boolean expected) {
    }

    public static void c(Thread glThread) {
    }
}
