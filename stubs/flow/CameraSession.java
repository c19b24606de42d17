// A library state holder under the name the decompiled files use; only library code that no job reaches uses it.
package flow;

public class CameraSession {
    public CameraConfig config;
    public boolean dirty;

    public void refresh() {
        dirty = false;
    }
}
