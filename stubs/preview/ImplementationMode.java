// CameraX's PreviewView.ImplementationMode under the name the decompiled files use.
package preview;

public enum ImplementationMode {
    COMPATIBLE
}
