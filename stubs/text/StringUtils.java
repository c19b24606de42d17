// kotlin.text.StringsKt.isBlank under the name the decompiled files use; hands on to text.StringSearch.
package text;

public final class StringUtils extends StringSearch {
    private StringUtils() {
    }
}
