// media3's MediaCodecBufferEnqueuer under the name the decompiled codec code uses.
package z2;

import android.os.Bundle;

public interface n_2 {
    void a(int index, p2.a_2 info, long timeUs, int flags);

    void b(Bundle parameters);

    void c(long timeUs, int index, int size, int flags);

    void d();

    void e();

    void flush();

    void shutdown();

    void start();
}
