// kotlin.jvm.internal.Ref.ObjectRef under the second name the decompiled DataStore code uses.
package refs;

public final class LocalRef {
    public Object element;
}
