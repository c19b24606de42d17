// media3's Timeline under the name the decompiled analytics code uses.
package j2;

public abstract class s0_2 {
}
