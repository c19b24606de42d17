// androidx DataStore's FileStorage close action under the name the decompiled files use: kind 0 takes the file off the active files.
package app.datastore;

import java.io.File;

public final class FileCallback implements functions.Function0 {
    public final int kind;
    public final File file;

    public FileCallback(int kind, File file) {
        this.kind = kind;
        this.file = file;
    }

    @Override
    public Object invoke() {
        if (kind == 0) {
            synchronized (FileStorage.activeFilesLock) {
                FileStorage.activeFiles.remove(file.getAbsolutePath());
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
