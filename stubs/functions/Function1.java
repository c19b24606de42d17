// kotlin.jvm.functions.Function1 under the name the decompiled files use; one type with functions.PermissionCallback.
package functions;

public interface Function1 extends PermissionCallback {
}
