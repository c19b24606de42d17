// androidx DataStore's DataStoreImpl under the name the decompiled files use, for byte data kept in one file: the state in memory, the file storage and its lazily opened connection. Its suspend functions finish at once; nothing suspends here.
package app.datastore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import kotlin.coroutines.Continuation;

public class DataStore {
    public final FileStorage storage;
    public final stdlib.Lazy storageConnection = new Connection();
    public final State state = new State();

    public DataStore(FileStorage storage) {
        this.storage = storage;
    }

    public static final class State {
        private volatile Object value;

        public Object getValue() {
            return value;
        }

        public void update(Object value) {
            this.value = value;
        }
    }

    private final class Connection implements stdlib.Lazy {
        private Object value;

        @Override
        public synchronized Object getValue() {
            if (value == null) {
                value = new StoreFileProvider(DataStore.this, 0).invoke();
            }
            return value;
        }

        @Override
        public synchronized boolean isInitialized() {
            return value != null;
        }
    }

    public static Object readState(DataStore store, boolean requireLock, Continuation continuation) {
        if (store.state.getValue() == null) {
            produce(store, requireLock, continuation);
        }
        return store.state.getValue();
    }

    public static Object produce(DataStore store, boolean locked, Continuation continuation) {
        File file = ((StorageConnection) store.storageConnection.getValue()).file;
        try {
            // A missing file gives null data, where androidx DataStore would use its serializer's
            // default value.
            byte[] data = file.exists() ? Files.readAllBytes(file.toPath()) : null;
            Object previous = store.state.getValue();
            int version = previous instanceof KeyedValue ? ((KeyedValue) previous).version + 1 : 0;
            store.state.update(new KeyedValue(Arrays.hashCode(data), version, data));
        } catch (IOException e) {
            store.state.update(new FinalState(e));
        }
        return kotlin.Unit.INSTANCE;
    }

    public static Object readData(DataStore store, Continuation continuation) {
        Object current = readState(store, false, continuation);
        if (current instanceof FinalState) {
            throw sneakyThrow(((FinalState) current).finalException);
        }
        return ((KeyedValue) current).data;
    }

    /**
     * Nothing here serializes concurrent updates, unlike androidx DataStore's write lock and
     * actor.
     */
    public static Object updateData(DataStore store, Object transform, Continuation continuation) {
        Object current = readData(store, continuation);
        if (transform == null) {
            return current;
        }
        Object next = ((kotlin.jvm.functions.Function2) transform).invoke(current, continuation);
        // Compares contents; androidx DataStore uses equals, which for byte arrays is identity, so
        // it writes even equal copies.
        if (!Arrays.equals((byte[]) current, (byte[]) next)) {
            int version = ((KeyedValue) store.state.getValue()).version + 1;
            store.state.update(new KeyedValue(Arrays.hashCode((byte[]) next), version, next));
            writeData(store, continuation);
        }
        return next;
    }

    public static Object writeData(DataStore store, Continuation continuation) {
        File file = ((StorageConnection) store.storageConnection.getValue()).file;
        Object current = store.state.getValue();
        byte[] data = current instanceof KeyedValue ? (byte[]) ((KeyedValue) current).data : null;
        // Writes straight into the file, where androidx DataStore writes a scratch file and
        // renames it.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            if (data != null) {
                new FileOutputAdapter(stream).write(data);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return kotlin.Unit.INSTANCE;
    }

    public Object withScope(Object block, boolean flag, Continuation continuation) {
        return block == null ? kotlin.Unit.INSTANCE : ((kotlin.jvm.functions.Function1) block).invoke(continuation);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
