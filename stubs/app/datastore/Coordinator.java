// androidx DataStore's single-process InterProcessCoordinator under the name the decompiled files use: lock runs a block under the file's lock; tryLock runs it telling whether the lock was free.
package app.datastore;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class Coordinator {
    public final File file;
    private final ReentrantLock mutex = new ReentrantLock();

    public Coordinator(File file) {
        this.file = file;
    }

    public Object lock(Function1 block, Continuation continuation) {
        mutex.lock();
        try {
            return block == null ? kotlin.Unit.INSTANCE : block.invoke(continuation);
        } finally {
            mutex.unlock();
        }
    }

    public Object tryLock(Function2 block, Continuation continuation) {
        boolean locked = mutex.tryLock();
        try {
            return block == null ? kotlin.Unit.INSTANCE : block.invoke(locked, continuation);
        } finally {
            if (locked) {
                mutex.unlock();
            }
        }
    }
}
