/*
 * Wraps one extractor chosen by bit 0 of the flags: when the bit is set, a c0_2 configured for
 * image/heif; when it is clear, a HeifExtractor. Every call goes to that delegate except the
 * sniff, which in the bit-set case runs its own check with false instead of asking the delegate.
 */
package heif;

import j2.s_2;

import java.io.EOFException;
import java.io.IOException;

import o3.c0_2;
import o3.l_2;
import o3.o;
import o3.p_2;
import o3.q_2;

public final class ImageExtractorSelector implements o {
    public final o delegate;
    public final boolean useHeif;

    /**
     * For example, flags 3 set bit 0 and select c0_2, while flags 2 select HeifExtractor.
     */
    public ImageExtractorSelector(int i) {
        boolean z = true;
        if ((i & 1) == 0) {
            z = false;
        }
        this.useHeif = z;
        if (z) {
            this.delegate = new c0_2("image/heif", -1, -1);
        } else {
            this.delegate = new HeifExtractor();
        }
    }

    @Override // o3.o
    public final void a(long position, long timeUs) {
        this.delegate.a(position, timeUs);
    }

    @Override // o3.o
    public final boolean b(p_2 extractorInput) throws EOFException {
        if (this.useHeif) {
            return android.support.v4.media.session.a_2.T((l_2) extractorInput, false);
        }
        return this.delegate.b(extractorInput);
    }

    @Override // o3.o
    public final int d(p_2 extractorInput, s_2 seekPosition) throws IOException {
        return this.delegate.d(extractorInput, seekPosition);
    }

    @Override // o3.o
    public final void e(q_2 extractorOutput) {
        this.delegate.e(extractorOutput);
    }

    @Override // o3.o
    public final void release() {
        this.delegate.release();
    }
}
