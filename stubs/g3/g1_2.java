// media3's SequenceableLoader under the name the decompiled media code uses.
package g3;

public interface g1_2 {
}
