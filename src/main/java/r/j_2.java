// R8's merged class that hosts the unboxed-enum ordinal helper (j) and Kotlin's Result failure (d); one class
// with recording.CodecStateMapper.
package r;

import recording.CodecStateMapper;

public final class j_2 extends CodecStateMapper {
    private j_2() {
    }

    public static int j(int unboxedEnum) {
        return ordinal(unboxedEnum);
    }

    public static Object d(Throwable exception) {
        return createFailure(exception);
    }
}
