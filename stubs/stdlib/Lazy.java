// kotlin.Lazy under the name the decompiled files use; hands on to kotlin-stdlib.
package stdlib;

public interface Lazy extends kotlin.Lazy<Object> {
}
