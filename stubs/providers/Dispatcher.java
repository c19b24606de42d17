// Library internal that forwards a value to its target, under the name the decompiled code uses.
package providers;

import java.util.function.Consumer;

public class Dispatcher {
    public Consumer<Object> target;

    public void deliver(Object value) {
        target.accept(value);
    }
}
