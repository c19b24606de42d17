// CameraX's PreviewView.ScaleType under the name the decompiled files use.
package f1;

public enum j_2 {
    FILL_CENTER
}
