// androidx DataStore's FileStorageConnection under the name the decompiled files use: the file, its coordinator, and what runs once when it closes.
package app.datastore;

import java.io.File;

public final class StorageConnection {
    public final File file;
    public final Coordinator coordinator;
    private final FileCallback onClose;
    private boolean closed;

    public StorageConnection(File file, Coordinator coordinator, FileCallback onClose) {
        this.file = file;
        this.coordinator = coordinator;
        this.onClose = onClose;
    }

    public synchronized void close() {
        if (!closed) {
            closed = true;
            onClose.invoke();
        }
    }
}
