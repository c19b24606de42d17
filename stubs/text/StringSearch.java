// kotlin.text.StringsKt (take, contains, isBlank, substringBefore, trim) under the name the decompiled files use; hands on to kotlin-stdlib.
package text;

import kotlin.text.StringsKt;
import java.util.List;

public class StringSearch {
    protected StringSearch() {
    }

    public static String take(String text, int count) {
        return StringsKt.take(text, count);
    }

    public static boolean contains(String text, String other) {
        return StringsKt.contains(text, other, false);
    }

    public static boolean isBlank(String text) {
        return StringsKt.isBlank(text);
    }

    public static String substringBefore(String text, char delimiter) {
        return StringsKt.substringBefore(text, delimiter, text);
    }

    public static CharSequence trim(String text) {
        return StringsKt.trim(text);
    }

    public static List split(String text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }
}
