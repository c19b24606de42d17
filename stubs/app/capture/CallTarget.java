// Flutter video_player's Pigeon host API (AndroidVideoPlayerApi) under the name the decompiled handler uses.
package app.capture;

public interface CallTarget {
}
