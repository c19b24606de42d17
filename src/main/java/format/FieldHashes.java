// String-building helpers that R8 outlined from the recognition's report texts.
package format;

/**
 * Each helper builds its text with + or StringBuilder, so numbers are written in decimal and a
 * null String appears as "null".
 */
public final class FieldHashes {
    private FieldHashes() {
    }

    /**
     * The argument order differs from the text order. For example, (10, 7, "need ", ", got ")
     * gives "need 10, got 7".
     */
    public static String incompleteCopyMessage(int expected, int actual, String prefix, String middle) {
        return prefix + expected + middle + actual;
    }

    public static String concat(String first, int second, String third, int fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }

    public static String pairText(int first, int second, String prefix, String separator) {
        return prefix + first + separator + second;
    }

    /**
     * Returns the builder still open. appendAndFinish appends a value and suffix to such a builder
     * and turns it into a String.
     */
    public static StringBuilder startBuilder(String prefix, long value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static String appendAndFinish(StringBuilder builder, long value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
