/*
 * Creates the native camera views that Flutter requests, with the view type chosen by the variant
 * fixed at construction. Creation parameters arrive as a map decoded with the standard codec. Each
 * value is read defensively, so a missing map, a missing key or a value of the wrong type falls
 * back to a default instead of failing.
 */
package app.vision;

import android.content.Context;

import com.welbedor.app.MainActivity;
import app.datastore.MultiMapBuilder;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import math.MathUtils;
import messaging.Messenger;
import messaging.StandardCodec;

import java.util.Map;

public final class ViewFactory extends PlatformViewFactory {

    public final int variant;

    public final MainActivity activity;

    public final Messenger channel;

    /**
     * The variant is fixed per factory, so one factory always produces the same kind of view.
     */
    public ViewFactory(MainActivity activity, Messenger channel, int variant) {
        super(StandardCodec.INSTANCE);
        this.variant = variant;
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public final PlatformView create(Context context, int viewId, Object creationParams) {
        switch (this.variant) {
            case 0 -> {
                // Variant 0 builds a delayed camera view: delaySeconds defaults to 5 and is
                // bounded between 1 and 15 by MathUtils.clamp, and useFrontCamera defaults to
                // true. intValue truncates numbers, so 2.9 becomes 2.
                Map<?, ?> params = creationParams instanceof Map<?, ?> value ? value : null;
                Object delay = params != null ? params.get("delaySeconds") : null;
                Number numberDelay = delay instanceof Number number ? number : null;
                int delaySeconds = numberDelay != null ? numberDelay.intValue() : 5;
                Object front = params != null ? params.get("useFrontCamera") : null;
                Boolean boolFront = front instanceof Boolean value ? value : null;
                boolean finalUseFrontCamera = boolFront != null ? boolFront : true;
                Object previewSize = DelayedCameraPlatformView.PREVIEW_SIZE;
                int finalDelaySeconds = MathUtils.clamp(delaySeconds, 1, 0xf);
                return new DelayedCameraPlatformView(context, activity, channel, viewId, finalDelaySeconds, finalUseFrontCamera);
            }
            default -> {
                // Every other variant builds a target camera view. expectedArrowCount defaults to
                // 6 and is not bounded here, and both ring-mode flags default to false.
                Map<?, ?> params = creationParams instanceof Map<?, ?> value ? value : null;
                Object expectedArrowCount = params != null ? params.get("expectedArrowCount") : null;
                Number numberRows = expectedArrowCount instanceof Number value ? value : null;
                int finalArrowCount = numberRows != null ? numberRows.intValue() : 6;
                Object halfRingValue = params != null ? params.get("halfRingNoMorphologyMode") : null;
                Boolean halfRingBool = halfRingValue instanceof Boolean value ? value : null;
                boolean halfRingMode = halfRingBool != null ? halfRingBool.booleanValue() : false;
                Object sixRingValue = params != null ? params.get("halfRingSixRingMode") : null;
                Boolean sixRingBool = sixRingValue instanceof Boolean value ? value : null;
                boolean sixRingMode = sixRingBool != null ? sixRingBool.booleanValue() : false;
                Object analysisSize = TargetCameraView.ANALYSIS_SIZE;
                return new TargetCameraView(context, activity, channel, viewId, finalArrowCount, halfRingMode, sixRingMode);
            }
        }
    }
}
