// The string-concatenation outlines that R8 made of the app's code; one class with hashing.FieldHashes.
package text;

import hashing.FieldHashes;

public final class Concat extends FieldHashes {
    private Concat() {
    }

    public static String twoValues(int first, int second, String prefix, String separator) {
        return pairText(first, second, prefix, separator);
    }

    public static String join(String first, String second) {
        return first + second;
    }
}
