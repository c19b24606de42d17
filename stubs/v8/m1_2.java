// Flutter camera_android_camerax's ResultCompat under the name the decompiled files use (a = failure, b = success); only library code that no job reaches uses it.
package v8;

public final class m1_2 {
    private m1_2() {
    }

    public static void a(Throwable error, j0_2 callback) {
    }

    public static void b(Object value, j0_2 callback) {
    }
}
