// CameraX's VideoEncoderDataSpace under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

public final class DataSpaceMode {
    public static final DataSpaceMode UNSPECIFIED = new DataSpaceMode();
    public static final DataSpaceMode FALLBACK = new DataSpaceMode();
}
