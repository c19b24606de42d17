// kotlin.io.FileSystemException (NoSuchFileException / FileAlreadyExistsException of File.copyTo) under the name the decompiled files use; hands on to kotlin-stdlib.
package fs;

import java.io.File;
import kotlin.io.FileSystemException;

public final class FileCopyException extends FileSystemException {
    public FileCopyException(File file, File other, String reason) {
        super(file, other, reason);
    }
}
