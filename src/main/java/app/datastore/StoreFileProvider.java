/*
 * Lazy producer for a DataStore. Action 0 claims the store's file in a process-wide registry and
 * then opens a storage connection for it. Any other action returns the coordinator of the store's
 * storage connection, creating that connection first if needed. Checked exceptions, such as
 * IOException from resolving the canonical path, escape unchanged through sneakyThrow.
 */
package app.datastore;

import functions.Function0;

import java.io.File;
import java.util.Set;

public final class StoreFileProvider implements Function0 {
    public final int action;
    public final DataStore store;

    public StoreFileProvider(DataStore dataStore, int action) {
        this.action = action;
        this.store = dataStore;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.action) {
                case 0: {
                    FileStorage storage = this.store.storage;
                    // The canonical file is used so that different spellings of one path, such as
                    // relative or linked ones, map to the same registry entry.
                    File canonicalFile = ((File) storage.produceFile.invoke()).getCanonicalFile();
                    // Only one store may be active per file at a time.
                    synchronized (FileStorage.activeFilesLock) {
                        Set set = FileStorage.activeFiles;
                        String path = canonicalFile.getAbsolutePath();
                        // The check and the add happen under one lock, so two stores racing for
                        // the same path cannot both pass.
                        if (set.contains(path)) {
                            throw new IllegalStateException("There are multiple DataStores active for the same file: " + path + ". You should either maintain your DataStore as a singleton or confirm that there is " +
                                    "no two DataStore's active on the same file (by confirming that the scope is" +
                                    " cancelled).");
                        }
                        set.add(path);
                    }
                    return new StorageConnection(canonicalFile, (Coordinator) storage.coordinatorProducer.invoke(canonicalFile), new FileCallback(0, canonicalFile));
                }
                default:
                    return ((StorageConnection) this.store.storageConnection.getValue()).coordinator;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
