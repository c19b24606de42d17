/*
 * FrameLayout that shrinks one side of its measured size so that width divided by height follows
 * aspectRatio, and lays out again whenever the ratio changes.
 */
package app.vision;

import android.view.View;
import android.widget.FrameLayout;

import com.welbedor.app.NativePaperRegionLiveActivity;

public final class RatioFrameLayout extends FrameLayout {
    public float aspectRatio;

    public RatioFrameLayout(final NativePaperRegionLiveActivity activity) {
        super(activity);
        this.aspectRatio = 1.0f;
    }

    public final void setAspectRatio(float aspectRatio) {
        // Ratios below 0.1 are clamped to 0.1, which keeps the width / aspectRatio division in
        // onMeasure away from zero.
        if (aspectRatio < 0.1f) {
            aspectRatio = 0.1f;
        }
        this.aspectRatio = aspectRatio;
        this.requestLayout();
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // A zero or negative size in either spec falls back to FrameLayout's own measuring.
        if (width <= 0 || height <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int round = g0.o.C(width / this.aspectRatio);
        // With the default ratio 1.0 and a 1000 by 800 spec, width / ratio gives 1000, which is
        // above 800, so the width is derived from height * ratio instead; otherwise only the
        // height shrinks.
        if (round > height) {
            width = g0.o.C(height * this.aspectRatio);
        }
        else {
            height = round;
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, 1073741824), View.MeasureSpec.makeMeasureSpec(height, 1073741824));
        this.setMeasuredDimension(width, height);
    }
}
