// androidx.core's ContextCompat.getMainExecutor under the name the decompiled files use; hands on to compat.ThreadChecker.
package compat;

public final class ContextExecutors extends ThreadChecker {
    private ContextExecutors() {
    }
}
