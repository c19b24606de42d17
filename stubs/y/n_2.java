// CameraX's CameraControl.OperationCanceledException under the name the decompiled files use; only library code that no job reaches uses it.
package y;

public class n_2 extends util.CameraException {
    public n_2(String message) {
        super(message);
    }
}
