// A library callback under the name the decompiled files use; only library code that no job reaches uses it.
package flow;

public class CameraCallback {
    public CameraOutput output;
    public int position;

    public CameraOutput getOutput() {
        return output;
    }

    public int getPosition() {
        return position;
    }
}
