// CameraX's PreviewView.ScaleType under the name the decompiled files use.
package preview;

public enum ScaleType {
    FIT_CENTER
}
