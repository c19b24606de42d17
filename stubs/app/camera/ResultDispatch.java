// A value CameraX's Observable hands its observers, under the name the decompiled files use; only library code that no job reaches uses it.
package app.camera;

public class ResultDispatch {
    public Object result;
}
