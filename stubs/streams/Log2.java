// kotlin.io.ByteStreamsKt.copyTo under the name the decompiled files use (copy); hands on to kotlin-stdlib.
package streams;

import java.io.InputStream;
import java.io.OutputStream;
import kotlin.io.ByteStreamsKt;

public final class Log2 {
    private Log2() {
    }

    public static long copy(InputStream input, OutputStream output, int bufferSize) {
        return ByteStreamsKt.copyTo(input, output, bufferSize);
    }
}
