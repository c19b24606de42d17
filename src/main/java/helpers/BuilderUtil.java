// The outlines that R8 made of the app's data-class hashCode and toString, of its string concatenations and of
// Kotlin's Result failure (createFailure hands on to kotlin-stdlib); the FieldHashes outlines are inherited.
package helpers;

import hashing.FieldHashes;
import kotlin.ResultKt;

/**
 * Adds int and double hash steps and more text helpers to the inherited ones. Apart from
 * wrapValue, each method forwards to mixInt, mixDouble, appendField, finishString, join or
 * createFailure.
 */
public class BuilderUtil extends FieldHashes {
    protected BuilderUtil() {
    }

    /**
     * Integer.hashCode is the value itself, so the step is (hash + value) * multiplier. For
     * example, hash 2, value 3 and multiplier 31 give 155.
     */
    public static int mixInt(int value, int hash, int multiplier) {
        return (hash + Integer.hashCode(value)) * multiplier;
    }

    public static int hashInt(int value, int hash, int multiplier) {
        return mixInt(value, hash, multiplier);
    }

    /**
     * Overloaded with the double version below. A long argument widens only to double, so it takes
     * that path.
     */
    public static int mixHash(int value, int hash, int multiplier) {
        return mixInt(value, hash, multiplier);
    }

    /**
     * Double.hashCode works on the bit pattern, so 0.0 and -0.0 hash differently.
     */
    public static int mixDouble(double value, int hash, int multiplier) {
        return (hash + Double.hashCode(value)) * multiplier;
    }

    public static int hashDouble(double value, int hash, int multiplier) {
        return mixDouble(value, hash, multiplier);
    }

    public static int mixHash(double value, int hash, int multiplier) {
        return mixDouble(value, hash, multiplier);
    }

    /**
     * Overloads the inherited hashStep(long). An int argument picks the long version, since int to
     * long is the more specific widening.
     */
    public static int hashStep(double value, int hash, int multiplier) {
        return mixDouble(value, hash, multiplier);
    }

    /**
     * Appends in place and returns nothing; the caller keeps and finishes the builder.
     */
    public static void appendField(StringBuilder builder, String prefix, long value, String suffix) {
        builder.append(prefix).append(value).append(suffix);
    }

    public static void appendLong(StringBuilder builder, String prefix, long value, String suffix) {
        appendField(builder, prefix, value, suffix);
    }

    public static void appendLabeledLong(StringBuilder builder, String prefix, long value, String suffix) {
        appendField(builder, prefix, value, suffix);
    }

    public static void appendLongField(StringBuilder builder, String prefix, long value, String suffix) {
        appendField(builder, prefix, value, suffix);
    }

    public static void appendValue(StringBuilder builder, String prefix, long value, String suffix) {
        appendField(builder, prefix, value, suffix);
    }

    /**
     * A null value is written as "null".
     */
    public static String finishString(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendNullable(StringBuilder builder, String value, String suffix) {
        return finishString(builder, value, suffix);
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(String first, String second, String third) {
        return join(first, second, third);
    }

    public static String wrapValue(long value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * Returns Kotlin's failure object, which is what a Result holds when it failed, for callers to
     * box.
     */
    public static Object createFailure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    public static Object failure(Throwable exception) {
        return createFailure(exception);
    }
}
