// String-building helpers that R8 outlined from the recognition's report texts.
package text;

public final class BuilderUtil {
    private BuilderUtil() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String wrapValue(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static StringBuilder appendValue(StringBuilder builder, String prefix, long value, String suffix) {
        return builder.append(prefix).append(value).append(suffix);
    }
}
