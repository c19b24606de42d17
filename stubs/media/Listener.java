// media3 track-selection value the decompiled video_player seek path adds to the selector parameters.
package media;

public class Listener {
}
