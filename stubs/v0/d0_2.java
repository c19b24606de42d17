// CameraX's Recorder under the name the decompiled files use.
package v0;

public class d0_2 extends video.RecorderSession {
}
