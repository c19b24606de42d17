// The outlines that R8 made of the app's data-class hashCode and toString and of its string concatenations.
package hashing;

/**
 * hashStep, accumulate and hashString forward to mixLong or mixString. Every hash step here is
 * therefore (hash + field hash) * multiplier in wrapping int arithmetic.
 */
public class FieldHashes {
    protected FieldHashes() {
    }

    /**
     * Long.hashCode XORs the two 32-bit halves. Example: hash 1, value 5 and multiplier 31 give (1
     * + 5) * 31 = 186.
     */
    public static int mixLong(long value, int hash, int multiplier) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    public static int hashStep(long value, int hash, int multiplier) {
        return mixLong(value, hash, multiplier);
    }

    public static int accumulate(long value, int hash, int multiplier) {
        return mixLong(value, hash, multiplier);
    }

    /**
     * value must not be null; a null String throws NullPointerException at hashCode.
     */
    public static int mixString(String value, int hash, int multiplier) {
        return (hash + value.hashCode()) * multiplier;
    }

    public static int hashString(String value, int hash, int multiplier) {
        return mixString(value, hash, multiplier);
    }

    /**
     * Returns the open builder, unlike the String-returning helpers.
     */
    public static StringBuilder startBuilder(String prefix, long value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder startBuilder(String prefix, int first, String middle, int second, String suffix) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).append(suffix);
    }

    public static void appendInts(StringBuilder builder, int first, String middle, int second, String suffix) {
        builder.append(first).append(middle).append(second).append(suffix);
    }

    public static String finishWithLong(StringBuilder builder, long value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendAndFinish(StringBuilder builder, long value, String suffix) {
        return finishWithLong(builder, value, suffix);
    }

    /**
     * sizeText and incompleteCopyMessage widen their ints to long and end here, so the text reads
     * as with int concatenation. For example, sizeText(640, 480, "size ", "x") gives "size
     * 640x480".
     */
    public static String pairText(long first, long second, String prefix, String separator) {
        return prefix + first + separator + second;
    }

    public static String sizeText(int width, int height, String prefix, String separator) {
        return pairText(width, height, prefix, separator);
    }

    public static String incompleteCopyMessage(int expected, int got, String prefix, String separator) {
        return pairText(expected, got, prefix, separator);
    }

    public static String concat(String prefix, int first, String middle, int second, String suffix) {
        return prefix + first + middle + second + suffix;
    }
}
