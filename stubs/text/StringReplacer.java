// kotlin.text.StringsKt (endsWith, replace) under the name the decompiled files use; one class with text.StringSearch, hands on to kotlin-stdlib.
package text;

import kotlin.text.StringsKt;

public final class StringReplacer extends StringSearch {
    private StringReplacer() {
    }

    public static boolean endsWith(String text, String suffix) {
        return StringsKt.endsWith(text, suffix, false);
    }

    public static String replace(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
