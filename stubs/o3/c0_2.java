// media3's SingleSampleExtractor under the name the decompiled extractors use: announces one track of the given container type and ends; it carries no sample data (no decoder here).
package o3;

import java.io.IOException;

public final class c0_2 implements o {
    public final String containerMimeType;
    public final int fileSignature;
    public final int fileSignatureLength;
    private q_2 output;
    private boolean ended;

    public c0_2(String containerMimeType, int fileSignature, int fileSignatureLength) {
        this.containerMimeType = containerMimeType;
        this.fileSignature = fileSignature;
        this.fileSignatureLength = fileSignatureLength;
    }

    @Override
    public void a(long position, long timeUs) {
        ended = false;
    }

    @Override
    public boolean b(p_2 input) {
        if (fileSignatureLength <= 0) {
            return true;
        }
        byte[] bytes = new byte[fileSignatureLength];
        if (!input.g(bytes, 0, fileSignatureLength, true)) {
            return false;
        }
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value == fileSignature;
    }

    @Override
    public int d(p_2 input, j2.s_2 seekPosition) throws IOException {
        if (!ended) {
            j2.p_2 format = new j2.p_2();
            format.l = containerMimeType;
            p8.c_2.j(format, output.A(1024, 4));
            output.f();
            output.o(new s_2(-9223372036854775807L));
            ended = true;
        }
        // Every call returns -1 without consuming input, whereas media3 reads the sample before it
        // reports the end of input.
        return -1;
    }

    @Override
    public void e(q_2 output) {
        this.output = output;
    }

    @Override
    public void release() {
    }
}
