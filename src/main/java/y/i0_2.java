package y;

/**
 * capture.FrameAnalyzer under the name TargetCameraView (kind 2) and NativePaperRegionLiveActivity
 * (kind 3) use.
 */
public final class i0_2 extends capture.FrameAnalyzer {
    public i0_2(int kind, Object host) {
        super(kind, host);
    }
}
