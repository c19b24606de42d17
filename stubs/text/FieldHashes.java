// String-concatenation helpers the shrinker outlined from library code, under the name the decompiled files use.
package text;

public final class FieldHashes {
    private FieldHashes() {
    }

    public static String concatFour(String a, Object b, String c, String d) {
        return a + b + c + d;
    }

    public static String concat(String a, String b) {
        return a + b;
    }
}
