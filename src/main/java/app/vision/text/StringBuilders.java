// String-building helper that R8 outlined from the result map's summary lines.
package app.vision.text;

public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder concat(String prefix, long value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }
}
