// kotlin.text.StringsKt under the name the decompiled files use (W = isBlank, g0 = trim, f0 = take, e0 = substringBefore, T = contains); hands on to text.StringSearch.
package y9;

import text.StringSearch;

public final class g_2 {
    private g_2() {
    }

    public static boolean W(String text) {
        return StringSearch.isBlank(text);
    }

    public static CharSequence g0(String text) {
        return StringSearch.trim(text);
    }

    public static String f0(String text, int count) {
        return StringSearch.take(text, count);
    }

    public static String e0(String text, char delimiter) {
        return StringSearch.substringBefore(text, delimiter);
    }

    public static boolean T(String text, String other) {
        return StringSearch.contains(text, other);
    }
}
