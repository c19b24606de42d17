// media3's Player as the decompiled analytics code holds it.
package media;

public interface RecorderConfig extends j2.n0_2 {
}
