// String-building helpers that R8 outlined from the ring-mask run's report texts.
package r;

public final class CodecStateMapper {
    private CodecStateMapper() {
    }

    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    public static StringBuilder startBuilder(String first, int second, String third, int fourth, String fifth) {
        return new StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth);
    }
}
