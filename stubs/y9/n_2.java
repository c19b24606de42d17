// kotlin.text.StringsKt.toLongOrNull under the name the decompiled files use (P); hands on to text.NumberParser.
package y9;

import text.NumberParser;

public final class n_2 {
    private n_2() {
    }

    public static Long P(String text) {
        return NumberParser.parseLong(text);
    }
}
