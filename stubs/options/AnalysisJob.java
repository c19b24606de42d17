// CameraX's FileOutputOptions builder internals under the name the decompiled files use (sizeLimit = setFileSizeLimit).
package options;

public class AnalysisJob {
    public long sizeLimit;
}
