// Guava's ImmutableList empty iterator under the name the decompiled RTSP code uses (read, never used).
package app.collect;

public final class TrackInfo {
}
