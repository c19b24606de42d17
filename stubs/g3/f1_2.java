// media3's SequenceableLoader.Callback under the name the decompiled media code uses: k = onContinueLoadingRequested.
package g3;

public interface f1_2 {
    void k(g1_2 source);
}
