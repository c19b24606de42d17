// kotlin.io.FilesKt (readBytes, writeBytes) under the name the decompiled files use; hands on to kotlin-stdlib.
package files;

import java.io.File;
import kotlin.io.FilesKt;

public class MathUtils {
    protected MathUtils() {
    }

    public static byte[] readBytes(File file) {
        return FilesKt.readBytes(file);
    }

    public static byte[] readAllBytes(File file) {
        return readBytes(file);
    }

    public static void writeAllBytes(File file, byte[] bytes) {
        FilesKt.writeBytes(file, bytes);
    }
}
