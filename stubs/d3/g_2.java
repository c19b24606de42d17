// media3's MediaLoadData under the name the decompiled analytics code uses: b is the track type, c the selection reason, f the format.
package d3;

public class g_2 {
    public final int b;
    public final int c;
    public final Object f;

    public g_2(int trackType, int trackSelectionReason, Object trackFormat) {
        this.b = trackType;
        this.c = trackSelectionReason;
        this.f = trackFormat;
    }
}
