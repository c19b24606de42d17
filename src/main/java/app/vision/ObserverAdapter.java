/*
 * Adapts a ValueCallback to the androidx Observer interface, passing each changed value straight
 * through; equality and hash follow the wrapped callback, so two adapters around equal callbacks
 * compare equal.
 */
package app.vision;

import androidx.lifecycle.Observer;
import functions.ValueCallback;

/**
 * 把 {@code ValueCallback} 包装成 {@code Observer}；
 * equals/hashCode 委派给底层 delegate。
 */
public final class ObserverAdapter implements Observer {
    public final ValueCallback delegate;

    public ObserverAdapter(final ValueCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onChanged(final Object t) {
        delegate.invoke(t);
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof Observer)) return false;
        // Any other Observer type is unequal, even one wrapping the same callback.
        if (!(other instanceof ObserverAdapter)) return false;
        final ObserverAdapter that = (ObserverAdapter) other;
        return delegate.equals(that.delegate);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}
