// CameraX's DefaultSurfaceProcessor.PendingSnapshot under the name the decompiled files use; only library code that no job reaches uses it.
package o0;

public final class a_2 {
    public final int jpegQuality;
    public final int rotationDegrees;
    public final l1.i_2 completer;

    public a_2(int jpegQuality, int rotationDegrees, l1.i_2 completer) {
        this.jpegQuality = jpegQuality;
        this.rotationDegrees = rotationDegrees;
        this.completer = completer;
    }
}
