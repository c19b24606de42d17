package codec;

/**
 * Helpers the shrinker merged: ordinalOf maps the runtime's method id (ordinal + 1) to the ordinal
 * the message classes switch on, and builderOf starts a "a b c d e" text.
 */
public final class CodecStateMapper {
    private CodecStateMapper() {
    }

    public static int ordinalOf(int methodId) {
        return methodId - 1;
    }

    public static StringBuilder builderOf(String a, int b, String c, int d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
