// String-building helpers that R8 outlined from the quad search's messages.
package text;

public final class Concat {
    private Concat() {
    }

    public static String twoValues(int first, int second, String prefix, String middle) {
        return prefix + first + middle + second;
    }

    public static String join(String first, String second) {
        return first + second;
    }
}
