// A library callback under the name the decompiled files use; only library code that no job reaches uses it.
package flow;

public class CameraCallback {
    public CameraOutput getOutput() {
        return null;
    }

    public int getPosition() {
        return 0;
    }
}
