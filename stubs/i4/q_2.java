// media3's Mp4Extractor under the name the decompiled extractors use: sniffs an MP4 file type box; with no decoder here, reading ends the tracks at once.
package i4;

import o3.l_2;
import o3.o;
import o3.p_2;
import o3.s_2;

public final class q_2 implements o {
    public final int flags;
    public final l4.a_2 subtitleParserFactory;
    private o3.q_2 output;
    private boolean ended;

    public q_2(int flags, l4.a_2 subtitleParserFactory) {
        this.flags = flags;
        this.subtitleParserFactory = subtitleParserFactory;
    }

    @Override
    public void a(long position, long timeUs) {
        ended = false;
    }

    @Override
    public boolean b(p_2 input) {
        return android.support.v4.media.session.a_2.T((l_2) input, false);
    }

    @Override
    public int d(p_2 input, j2.s_2 seekPosition) {
        if (!ended) {
            output.f();
            output.o(new s_2(-9223372036854775807L));
            ended = true;
        }
        return -1;
    }

    @Override
    public void e(o3.q_2 output) {
        this.output = output;
    }

    @Override
    public void release() {
    }
}
