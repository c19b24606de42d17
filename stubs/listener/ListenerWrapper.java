// The holder of an androidx.core ResourcesCompat.FontCallback under the name the decompiled files use (target).
package listener;

public final class ListenerWrapper {
    public final Object target;

    public ListenerWrapper(Object target) {
        this.target = target;
    }
}
