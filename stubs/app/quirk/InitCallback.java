// CameraX's DeviceQuirks settings observer under the name the decompiled files use; only library code that no job reaches uses it.
package app.quirk;

public final class InitCallback {
    public final int kind;

    public InitCallback(int kind) {
        this.kind = kind;
    }
}
