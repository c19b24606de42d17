// An R8-merged Consumer of CameraX's view package under the name the decompiled files use; only library code that no job reaches uses it.
package f1;

public class u_2 implements androidx.core.util.Consumer<Object> {
    public final int kind;
    public final l1.i_2 completer;

    public u_2(int kind, l1.i_2 completer) {
        this.kind = kind;
        this.completer = completer;
    }

    @Override
    public void accept(Object result) {
    }
}
