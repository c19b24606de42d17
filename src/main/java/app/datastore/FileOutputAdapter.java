/*
 * OutputStream that forwards every write and flush to a wrapped FileOutputStream but ignores
 * close, so code that closes this adapter leaves the file stream for its owner to close.
 */
package app.datastore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileOutputAdapter extends OutputStream {
    public final FileOutputStream stream;

    public FileOutputAdapter(FileOutputStream fileOutputStream) {
        this.stream = fileOutputStream;
    }

    // Deliberately leaves the wrapped stream open.
    @Override
    public final void close() {
    }

    @Override
    public final void flush() throws IOException {
        this.stream.flush();
    }

    @Override
    public final void write(byte[] bArr) throws IOException {
        this.stream.write(bArr);
    }

    @Override
    public final void write(int i) throws IOException {
        this.stream.write(i);
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) {
        try {
            this.stream.write(bArr, i, i2);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it, because the cast to the
     * erased type T goes unchecked; it never returns, and the RuntimeException return type only
     * lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
