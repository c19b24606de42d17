// CameraX's OpenGlRenderer under the name the decompiled files use; only library code that no job reaches uses it.
package o0;

import java.util.concurrent.atomic.AtomicBoolean;

public class h_2 {
    public final AtomicBoolean d = new AtomicBoolean();
    public Thread f;
    public Object n;
    public Object c;

    public void m(Object program) {
    }
}
