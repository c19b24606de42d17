package y;

/**
 * util.MessageEvent under the name the camera screens use: kinds 5 and 14 run when the camera
 * provider future of ActionVideoCaptureActivity or NativePaperRegionLiveActivity completes; 12 and
 * 15 run the arrow impact model for TargetCameraView and NativePaperRegionLiveActivity.
 */
public final class m1_2 extends util.MessageEvent {
    public m1_2(int kind, Object owner, Object value) {
        super(kind, owner, value);
    }
}
