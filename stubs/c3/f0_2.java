// media3's StartOffsetExtractorInput and StartOffsetExtractorOutput (merged) under the name the decompiled extractors use: positions are reported relative to the start offset.
package c3;

import o3.h0_2;
import o3.l_2;
import o3.p_2;
import o3.q_2;
import o3.s_2;

public final class f0_2 implements l_2, q_2 {
    public final long startOffset;
    private final p_2 input;
    private final q_2 output;

    public f0_2(p_2 input, long startOffset) {
        this.input = input;
        this.output = null;
        this.startOffset = startOffset;
    }

    public f0_2(long startOffset, q_2 output) {
        this.input = null;
        this.output = output;
        this.startOffset = startOffset;
    }

    @Override
    public void r(int length) {
        input.r(length);
    }

    @Override
    public long getPosition() {
        return input.getPosition() - startOffset;
    }

    @Override
    public boolean g(byte[] target, int offset, int length, boolean allowEndOfInput) {
        return input.g(target, offset, length, allowEndOfInput);
    }

    @Override
    public void readFully(byte[] target, int offset, int length) {
        input.readFully(target, offset, length);
    }

    @Override
    public void f() {
        output.f();
    }

    /**
     * The seek map is passed on unchanged here, unlike media3's StartOffsetExtractorOutput, which
     * shifts its seek positions by the start offset.
     */
    @Override
    public void o(s_2 seekMap) {
        output.o(seekMap);
    }

    @Override
    public h0_2 A(int id, int type) {
        return output.A(id, type);
    }
}
