// media3's Player as the decompiled analytics code reads it: currentTimeline = getCurrentTimeline.
package player;

public interface ConfigReader extends j2.n0_2 {
    Object currentTimeline();
}
