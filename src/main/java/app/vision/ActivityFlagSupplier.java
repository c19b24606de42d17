/*
 * Answers one of ten fixed questions about a NativePaperRegionLiveActivity each time invoke runs,
 * chosen by the index given at construction: an intent boolean extra, one of the activity's mode
 * flags, a new QuadDetector, or a label string. The activity is read on every call rather than
 * captured as values, so each result follows its current intent and state.
 */
package app.vision;

import android.util.Size;

import com.welbedor.app.NativePaperRegionLiveActivity;

import java.util.Objects;

import functions.CancelToken;

public final class ActivityFlagSupplier implements CancelToken {
    /**
     * Selects the branch in invoke: 0 to 8 have their own cases, and every other value, negatives
     * included, falls to the default case.
     */
    public final int index;
    public final NativePaperRegionLiveActivity activity;

    public ActivityFlagSupplier(NativePaperRegionLiveActivity nativePaperRegionLiveActivity, int i) {
        this.index = i;
        this.activity = nativePaperRegionLiveActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.index;
        boolean z = false;
        NativePaperRegionLiveActivity nativePaperRegionLiveActivity = this.activity;
        switch (i) {
            case 0: {
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                // A missing extra reads as false, as in every getBooleanExtra case here.
                return Boolean.valueOf(nativePaperRegionLiveActivity.getIntent().getBooleanExtra("ringMaskThrough05Mode", false));
            }
            case 1: {
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                return Boolean.valueOf(nativePaperRegionLiveActivity.isFourSidedMode());
            }
            case 2: {
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                // Each call builds a fresh detector, fixed at 4 here, where case 3 uses the
                // activity's workerThreadCount; requireNonNull throws NullPointerException if the
                // application context is null.
                return new QuadDetector(Objects.requireNonNull(nativePaperRegionLiveActivity.getApplicationContext()), 4);
            }
            case 3: {
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                return new QuadDetector(Objects.requireNonNull(nativePaperRegionLiveActivity.getApplicationContext()), nativePaperRegionLiveActivity.workerThreadCount);
            }
            case 4: {
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                return Boolean.valueOf(nativePaperRegionLiveActivity.getIntent().getBooleanExtra("fullRingMode", false));
            }
            case 5: {
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                return Boolean.valueOf(nativePaperRegionLiveActivity.getIntent().getBooleanExtra("halfRingNoMorphologyMode", false));
            }
            case 6: {
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                return Boolean.valueOf(nativePaperRegionLiveActivity.getIntent().getBooleanExtra("halfRingSixRingMode", false));
            }
            case 7: {
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                // True when any of the three flags is set; the lazy value is cast and unboxed, so
                // it must be a non-null Boolean.
                Boolean strictRingValidation = (Boolean) nativePaperRegionLiveActivity.lazyAnalyzer.getValue();
                if (strictRingValidation || nativePaperRegionLiveActivity.isShowOverlay() || nativePaperRegionLiveActivity.isShowDebug()) {
                    z = true;
                }
                return Boolean.valueOf(z);
            }
            case 8: {
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                // Debug takes precedence over overlay, and with neither set the third label is
                // returned.
                return nativePaperRegionLiveActivity.isShowDebug() ? "内6环无闭运算" : nativePaperRegionLiveActivity.isShowOverlay() ? "内5环无闭运算" : "全环靶无闭运算";
            }
            default: {
                Size size = NativePaperRegionLiveActivity.TARGET_SIZE;
                return Boolean.valueOf(nativePaperRegionLiveActivity.getIntent().getBooleanExtra("returnCaptureToCaller", false));
            }
        }
    }
}
