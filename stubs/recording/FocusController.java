// CameraX's FocusMeteringControl under the name the decompiled files use; only library code that no job reaches uses it.
package recording;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Rational;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import concurrent.CompleterFuture;
import executor.ScheduledExecutor;

public class FocusController {
    public static final MeteringRectangle[] EMPTY_RECTANGLES = new MeteringRectangle[0];

    public boolean active;
    public boolean focusRequested;
    public boolean focusCompleted;
    public boolean focusSucceeded;
    public CameraControl control;
    public Rational previewAspectRatio;
    public CameraControl.CaptureResultListener sessionListener;
    public CameraControl.CaptureResultListener cancelListener;
    public CompleterFuture focusCompleter;
    public CompleterFuture cancelCompleter;
    public ScheduledFuture autoCancelHandle;
    public ScheduledFuture timeoutHandle;
    public ScheduledExecutor scheduler;
    public MeteringRectangle[] afRects = EMPTY_RECTANGLES;
    public MeteringRectangle[] aeRects = EMPTY_RECTANGLES;
    public MeteringRectangle[] awbRects = EMPTY_RECTANGLES;
    public int resultState;
    public long focusSequence;

    public List toMeteringRectangles(List points, int maxRegions, Rational aspectRatio, Rect cropRegion, int mode) {
        // Always an empty list in this stub, whereas CameraX turns each metering point into a
        // metering rectangle inside the crop region, up to maxRegions.
        return new ArrayList();
    }

    public void triggerAf(boolean overrideAeMode) {
    }
}
