// Static helpers the decompiled code merges into one class: l is kotlin's createFailure (handed on to kotlin-stdlib), j hands a built media3 Format to a track output.
package p8;

public final class c_2 {
    private c_2() {
    }

    public static Object l(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    public static void j(j2.p_2 formatBuilder, o3.h0_2 trackOutput) {
        trackOutput.format(new j2.q_2(formatBuilder));
    }
}
