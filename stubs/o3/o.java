// media3's Extractor under the name the decompiled extractors use.
package o3;

import java.io.EOFException;
import java.io.IOException;

public interface o {
    void a(long position, long timeUs);

    boolean b(p_2 input) throws EOFException;

    int d(p_2 input, j2.s_2 seekPosition) throws IOException;

    void e(q_2 output);

    void release();
}
