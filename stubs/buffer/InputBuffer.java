// media3's DecoderInputBuffer under the name the decompiled metadata buffer uses: keeps its buffer replacement mode.
package buffer;

public class InputBuffer {
    public final int bufferReplacementMode;

    public InputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }
}
