// kotlin.jvm.functions.Function1 under the name the decompiled files use; onResult(granted) is invoke(granted).
package functions;

public interface PermissionCallback extends kotlin.jvm.functions.Function1<Object, Object> {
    default void onResult(boolean granted) {
        invoke(granted);
    }
}
