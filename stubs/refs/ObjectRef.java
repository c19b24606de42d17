// kotlin.jvm.internal.Ref.ObjectRef under the name the decompiled files use.
package refs;

public final class ObjectRef {
    public Object element;

    @Override
    public String toString() {
        return String.valueOf(element);
    }
}
