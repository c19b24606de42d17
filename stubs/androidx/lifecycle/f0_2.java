// androidx.lifecycle.Observer under the name the decompiled files use; one type with Observer.
package androidx.lifecycle;

public interface f0_2 extends Observer<Object> {
}
