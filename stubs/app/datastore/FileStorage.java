// androidx DataStore's FileStorage under the name the decompiled files use: makes the file and its coordinator; activeFiles holds the files in use, under activeFilesLock.
package app.datastore;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class FileStorage {
    public static final Object activeFilesLock = new Object();
    public static final Set<String> activeFiles = new LinkedHashSet<>();

    public final Function0 produceFile;
    public final Function1 coordinatorProducer;

    public FileStorage(Function0 produceFile, Function1 coordinatorProducer) {
        this.produceFile = produceFile;
        this.coordinatorProducer = coordinatorProducer;
    }
}
