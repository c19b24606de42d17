/*
 * State machine that walks the top-level boxes of an image file until it reaches the box type
 * checked below. It then publishes an image track whose metadata records that box's offsets and
 * hands the box payload to an i4.q_2 reader. State 0 reads a box header, 1 skips a box body, 2
 * sets up the reader, 3 forwards reads with positions shifted by mdatOffset, and 4 means finished.
 * a() restarts at state 0 for position 0; for other positions it forwards the seek to the reader,
 * but only in state 3.
 */
package heif;

import c3.f0_2;

import f1.g_2;

import j2.e0_2;
import j2.g0_2;
import j2.h0_2;
import j2.s_2;

import java.util.Objects;

import m2.t_2;

import o3.l_2;
import o3.o;
import o3.p_2;
import o3.q_2;

import p8.c_2;

public final class HeifExtractor implements o {
    /**
     * Size of the current box including its header, taken from the 32-bit field or, when that
     * field is 1, from the 64-bit extended field.
     */
    public long boxSize;
    public int boxType;
    /**
     * Header bytes consumed for the current box: 8 for a compact header or 16 with an extended
     * size; 0 tells state 0 to read a fresh header.
     */
    public int headerSize;
    public q_2 output;
    public p_2 input;
    /**
     * Input view offset by mdatOffset for the reader; rebuilt when d is called with a different
     * input object.
     */
    public f0_2 peekInput;
    public i4.q_2 sampleReader;
    public int state;
    /**
     * Absolute input position where the found box's payload starts; -1 until the box is found.
     */
    public long mdatOffset = -1;
    /**
     * 16 bytes hold the 8-byte header plus the 8-byte extended size.
     */
    public final t_2 scratch = new t_2(16);

    @Override // o3.o
    public final void a(long position, long timeUs) {
        // Position 0 restarts box scanning and drops the reader, so state 2 creates a new one.
        if (position == 0) {
            this.state = 0;
            this.headerSize = 0;
            this.mdatOffset = -1;
            if (this.sampleReader != null) {
                this.sampleReader = null;
            }
        } else if (this.state == 3) {
            i4.q_2 reader = this.sampleReader;
            reader.getClass();
            reader.a(position, timeUs);
        }
    }

    @Override // o3.o
    public final boolean b(p_2 extractorInput) {
        return android.support.v4.media.session.a_2.T((l_2) extractorInput, true);
    }

    @Override // o3.o
    public final int d(p_2 extractorInput, s_2 seekPosition) throws h0_2 {
        while (true) {
            int currentState = this.state;
            t_2 buffer = this.scratch;
            if (currentState != 0) {
                if (currentState != 1) {
                    if (currentState != 2) {
                        if (currentState != 3) {
                            if (currentState == 4) {
                                return -1;
                            }
                            g_2.l();
                            return 0;
                        }
                        // The wrapper is reused while callers keep passing the same input; a new
                        // input gets a fresh offset wrapper.
                        if (this.peekInput == null || extractorInput != this.input) {
                            this.input = extractorInput;
                            this.peekInput = new f0_2(extractorInput, this.mdatOffset);
                        }
                        i4.q_2 reader = this.sampleReader;
                        reader.getClass();
                        int result = reader.d(this.peekInput, seekPosition);
                        // For result 1 the reader wrote a position relative to the payload; adding
                        // mdatOffset makes it absolute, so 100 becomes 1100 when the payload
                        // starts at 1000.
                        if (result == 1) {
                            seekPosition.a += this.mdatOffset;
                        }
                        return result;
                    }
                    if (this.sampleReader == null) {
                        this.sampleReader = new i4.q_2(8, l4.a_2.p);
                    }
                    f0_2 readerInput = new f0_2(extractorInput, this.mdatOffset);
                    this.peekInput = readerInput;
                    // If the reader accepts the payload, it gets an output shifted by mdatOffset
                    // and state 3 begins; otherwise the output's tracks are ended, a fixed seek
                    // map is set and state 4 stops extraction.
                    if (this.sampleReader.b(readerInput)) {
                        this.sampleReader.e(new f0_2(this.mdatOffset, Objects.requireNonNull(this.output)));
                        this.state = 3;
                    } else {
                        q_2 extractorOutput = this.output;
                        extractorOutput.getClass();
                        extractorOutput.f();
                        this.output.o(new o3.s_2(-9223372036854775807L));
                        this.state = 4;
                    }
                    continue;
                }
                // State 1 skips the rest of the box beyond its header, then returns to reading the
                // next header.
                extractorInput.r((int) (this.boxSize - this.headerSize));
                this.headerSize = 0;
                this.state = 0;
            } else {
                if (this.headerSize == 0) {
                    // Reaching end of input before a full 8-byte header means the box was never
                    // found: the tracks are ended and -1 is returned.
                    if (!extractorInput.g(buffer.a, 0, 8, true)) {
                        q_2 extractorOutput = this.output;
                        extractorOutput.getClass();
                        extractorOutput.f();
                        this.output.o(new o3.s_2(-9223372036854775807L));
                        this.state = 4;
                        return -1;
                    }
                    this.headerSize = 8;
                    buffer.M(0);
                    // The first 4 header bytes give the size and the next 4 the type.
                    this.boxSize = buffer.B();
                    this.boxType = buffer.m();
                }
                // Size 1 means a 64-bit size follows the type; it is read into bytes 8 to 15 of
                // scratch.
                if (this.boxSize == 1) {
                    extractorInput.readFully(buffer.a, 8, 8);
                    this.headerSize += 8;
                    this.boxSize = buffer.F();
                }
                // 1836086884 is the 'mpvd' box type
                if (this.boxType == 1836086884) {
                    // Offsets: the box starts at position minus headerSize, and the payload starts
                    // at position and spans boxSize minus headerSize bytes. For example, a box at
                    // 500 with an 8-byte header has its payload at 508.
                    long position = extractorInput.getPosition();
                    this.mdatOffset = position;
                    metadata.MotionPhotoMetadata motionPhotoMetadata = new metadata.MotionPhotoMetadata(0L, position - this.headerSize, -9223372036854775807L, position, this.boxSize - this.headerSize);
                    q_2 extractorOutput = this.output;
                    extractorOutput.getClass();
                    // Track 1024 of type 4 is formatted as image/heic and carries the motion photo
                    // metadata.
                    o3.h0_2 trackOutput = extractorOutput.A(1024, 4);
                    j2.p_2 formatBuilder = new j2.p_2();
                    formatBuilder.l = g0_2.n("image/heic");
                    formatBuilder.k = new j2.f0_2(new e0_2[]{motionPhotoMetadata});
                    c_2.j(formatBuilder, trackOutput);
                    this.state = 2;
                } else {
                    this.state = 1;
                }
            }
        }
    }

    @Override // o3.o
    public final void e(q_2 extractorOutput) {
        this.output = extractorOutput;
    }

    @Override // o3.o
    public final void release() {
        // After release, state 3 can't read until a(0, ...) resets the extractor, because it needs
        // the reader.
        i4.q_2 reader = this.sampleReader;
        if (reader != null) {
            reader.getClass();
            this.sampleReader = null;
        }
    }
}
