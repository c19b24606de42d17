// CameraX's PreviewView.StreamState under the name the decompiled files use.
package cameraview;

public enum StreamState {
    IDLE,
    STREAMING
}
