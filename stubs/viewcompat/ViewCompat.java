// androidx.core's ViewCompat under the name the decompiled files use; callers read initMarker only to load the class.
package viewcompat;

public final class ViewCompat {
    public static int initMarker;

    private ViewCompat() {
    }
}
