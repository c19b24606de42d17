// A name helper for CameraX's EncoderImpl internal states under the name the decompiled files use; only library code that no job reaches uses it.
package app.labels;

public final class FieldHashes {
    private FieldHashes() {
    }

    public static String describe(int state) {
        return String.valueOf(state);
    }
}
