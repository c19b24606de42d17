// media3's Player under the name the decompiled media code uses.
package j2;

public interface n0_2 {
}
