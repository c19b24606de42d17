// kotlin.text.Regex under the name the decompiled files use (o = nativePattern); hands on to kotlin-stdlib.
package y9;

import java.util.regex.Pattern;
import kotlin.text.Regex;

public final class f_2 {
    public final Pattern o;

    public f_2(String pattern) {
        this.o = new Regex(pattern).toPattern();
    }
}
