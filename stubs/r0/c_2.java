// CameraX's ResolutionSelector under the name the decompiled files use.
package r0;

import resolution.SizeSelector;

public final class c_2 {
    public final a_2 aspectRatioStrategy;
    public final d_2 resolutionStrategy;
    public final SizeSelector filter;
    public final int allowedResolutionMode;

    public c_2(a_2 aspectRatioStrategy, d_2 resolutionStrategy, SizeSelector filter, int allowedResolutionMode) {
        this.aspectRatioStrategy = aspectRatioStrategy;
        this.resolutionStrategy = resolutionStrategy;
        this.filter = filter;
        this.allowedResolutionMode = allowedResolutionMode;
    }
}
