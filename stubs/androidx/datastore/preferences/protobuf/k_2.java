// Library exceptions the decompiled code merges under this name: kotlin.io's FileSystemException (file, other file, reason) and media3's RtspPlaybackException (message or cause).
package androidx.datastore.preferences.protobuf;

import java.io.File;
import java.io.IOException;

public class k_2 extends IOException {
    public final File file;
    public final File other;
    public final String reason;

    public k_2(String message) {
        super(message);
        this.file = null;
        this.other = null;
        this.reason = null;
    }

    public k_2(Throwable cause) {
        super(cause);
        this.file = null;
        this.other = null;
        this.reason = null;
    }

    public k_2(File file, File other, String reason) {
        super(file + (other != null ? " -> " + other : "") + (reason != null ? ": " + reason : ""));
        this.file = file;
        this.other = other;
        this.reason = reason;
    }
}
