// androidx.core's ViewCompat under the name the decompiled files use; callers read initToken only to load the class.
package insets;

public final class InsetsSupport {
    public static int initToken;

    private InsetsSupport() {
    }
}
