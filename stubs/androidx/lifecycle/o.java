// androidx.lifecycle.Lifecycle.State under the name the decompiled files use; its RESUMED is Lifecycle.State.RESUMED.
package androidx.lifecycle;

public final class o {
    public static final Lifecycle.State RESUMED = Lifecycle.State.RESUMED;

    private o() {
    }
}
