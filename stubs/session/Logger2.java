// An R8 throw helper of CameraX's Recorder under the name the decompiled files use; only library code that no job reaches uses it.
package session;

public final class Logger2 {
    private Logger2() {
    }

    public static void fail(String first, String second, String third) {
        throw new IllegalStateException(first + second + third);
    }
}
