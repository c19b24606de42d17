// kotlin.collections.AbstractCollection under the name the decompiled files use; hands on to kotlin-stdlib.
package collections;

public abstract class BaseCollection extends kotlin.collections.AbstractCollection<Object> {
    protected BaseCollection() {
    }
}
