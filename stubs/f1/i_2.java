// CameraX's PreviewView.ImplementationMode under the name the decompiled files use.
package f1;

public enum i_2 {
    PERFORMANCE,
    COMPATIBLE
}
