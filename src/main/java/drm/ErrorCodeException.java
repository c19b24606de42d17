/*
 * IOException that wraps a cause and carries an integer error code.
 */
package drm;

import java.io.IOException;

public final class ErrorCodeException extends IOException {
    public final int errorCode;

    public ErrorCodeException(int i, Throwable th) {
        super(th);
        this.errorCode = i;
    }
}
