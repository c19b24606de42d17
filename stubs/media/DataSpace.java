// media3's Timeline.Period under the name the decompiled code uses.
package media;

public class DataSpace {
}
