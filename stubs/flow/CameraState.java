// A library state under the name the decompiled files use; only library code that no job reaches uses it.
package flow;

public class CameraState {
    public CameraSession session;
    public String currentId;
}
