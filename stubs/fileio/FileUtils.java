// kotlin.io.FilesKt.readBytes under the name the decompiled files use; hands on to files.MathUtils.
package fileio;

public final class FileUtils extends files.MathUtils {
    private FileUtils() {
    }
}
