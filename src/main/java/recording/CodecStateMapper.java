// R8's helper for enums it turned into ints (ordinal = value - 1; 0 stands for null), with the app's
// string-concatenation outlines and Kotlin's Result failure; one class with helpers.BuilderUtil.
package recording;

import helpers.BuilderUtil;

public class CodecStateMapper extends BuilderUtil {
    protected CodecStateMapper() {
    }

    public static int ordinal(int unboxedEnum) {
        if (unboxedEnum == 0) {
            throw new NullPointerException();
        }
        return unboxedEnum - 1;
    }

    public static String withSuffix(String prefix, int value) {
        return prefix + value;
    }

    public static String appendInt(StringBuilder builder, int value, String suffix) {
        return finishWithLong(builder, value, suffix);
    }

    public static String appendAndClose(StringBuilder builder, int value, String suffix) {
        return appendInt(builder, value, suffix);
    }

    public static String appendIntAndClose(StringBuilder builder, int value, String suffix) {
        return appendInt(builder, value, suffix);
    }
}
