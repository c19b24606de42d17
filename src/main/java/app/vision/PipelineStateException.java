/*
 * IllegalStateException subtype that carries both a message and a cause.
 */
package app.vision;

public final class PipelineStateException extends IllegalStateException {
    public PipelineStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
