// kotlin.Result (boxed) under the name the decompiled files use.
package calls;

public final class CallResult {
    public final Object value;

    public CallResult(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
