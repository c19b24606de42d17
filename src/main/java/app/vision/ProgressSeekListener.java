/*
 * Turns a SeekBar position into a zoom fraction on the paper-region activity, then applies the
 * zoom and refreshes its label.
 */
package app.vision;

import android.widget.SeekBar;

import com.welbedor.app.NativePaperRegionLiveActivity;
import math.MathUtils;

public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final NativePaperRegionLiveActivity activity;

    public ProgressSeekListener(NativePaperRegionLiveActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is clamped to 0..100 first, e.g. 45 gives 0.45 and 130 gives 1.0; fromUser is
        // ignored, so programmatic changes also apply zoom.
        float p = ((float) MathUtils.clamp(progress, 0, 100)) / 100f;
        NativePaperRegionLiveActivity self = activity;
        self.zoomProgress = p;
        self.applyZoom();
        self.updateZoomLabel();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
