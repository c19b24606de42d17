// Flutter video_player's Pigeon create message under the name the decompiled handler uses.
package app.capture;

public class JobResult {
}
