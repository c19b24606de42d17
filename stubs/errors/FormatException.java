// Library parse exception under the name the decompiled code uses: a message and the offset of the error.
package errors;

public class FormatException extends RuntimeException {
    public final int errorOffset;

    public FormatException(String message, int errorOffset) {
        super(message);
        this.errorOffset = errorOffset;
    }
}
