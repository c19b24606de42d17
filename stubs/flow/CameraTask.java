// A library task under the name the decompiled files use; only library code that no job reaches uses it.
package flow;

public class CameraTask {
    public static class Holder {
        public Object value;
    }

    public final Holder holder = new Holder();
}
