// CameraX's LiveDataObservable fetch holder under the name the decompiled files use; only library code that no job reaches uses it.
package app.camera;

public class FutureListenerHolder {
    public static class Value {
        public Object value;
    }

    public Value future;
}
