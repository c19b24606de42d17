// The outlines that R8 made of the app's data-class toString; one class with hashing.FieldHashes.
package text;

import hashing.FieldHashes;

public final class TemplateSupport extends FieldHashes {
    private TemplateSupport() {
    }

    public static StringBuilder start(String prefix, int first, String middle, int second, String suffix) {
        return startBuilder(prefix, first, middle, second, suffix);
    }

    public static String finishInt(StringBuilder builder, int value, String suffix) {
        return finishWithLong(builder, value, suffix);
    }
}
