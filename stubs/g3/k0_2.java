// media3's MediaSourceEventListener under the name the decompiled media code uses: D = onDownstreamFormatChanged.
package g3;

public interface k0_2 {
    void D(int windowIndex, d0_2 mediaPeriodId, d3.g_2 mediaLoadData);
}
