// Guava's Function under the name the decompiled files use; hands on to guava.
package transforms;

public interface Mapper extends com.google.common.base.Function<Object, Object> {
}
