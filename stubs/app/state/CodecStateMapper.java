// R8's switch map for CameraX's EncoderImpl internal states under the name the decompiled files use; only library code that no job reaches uses it.
package app.state;

public final class CodecStateMapper {
    private CodecStateMapper() {
    }

    public static int toCategory(int state) {
        return state;
    }
}
