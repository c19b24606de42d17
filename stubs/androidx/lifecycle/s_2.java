// androidx.lifecycle.LifecycleEventObserver under the name the decompiled files use; one type with LifecycleEventObserver.
package androidx.lifecycle;

public interface s_2 extends LifecycleEventObserver {
}
