// CameraX's AudioStream.AudioStreamCallback under the name the decompiled files use; only library code that no job reaches uses it.
package video;

public interface AudioConfig {
}
