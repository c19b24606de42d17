/*
 * Watches zoom state for one camera session and forwards each valid zoom range to the owner's
 * event sink as a map tagged type "zoom", source "live" and the session id. The owner, generation
 * and camera are captured at construction. Updates arriving after the owner is disposed or not
 * ready, or after its generation or camera changed, are dropped.
 */
package app.vision;

import androidx.camera.core.Camera;
import androidx.lifecycle.Observer;

import collections.MapBuilder;
import tuples.KeyValue;
import zoom.ZoomLevels;

public final class ZoomEventObserver implements Observer {
    public final LivePoseView owner;

    public final long generation;

    public final Camera camera;

    public ZoomEventObserver(LivePoseView owner, long generation, Camera camera) {
        super();
        this.owner = owner;
        this.generation = generation;
        this.camera = camera;
    }

    @Override
	public void onChanged(Object value) {
        ZoomLevels zoomLevels = (ZoomLevels) value;
        zoomLevels.getClass();
        // Stale-session guard. Any one of the four conditions ends handling before any event is
        // built.
        if (owner.disposed || owner.notReady || generation != owner.generation || owner.camera != camera) {
            return;
        }
        float minZoom = zoomLevels.getMinZoomRatio();
        float maxZoom = zoomLevels.getMaxZoomRatio();
        // Only finite, positive, ordered ranges are forwarded. For example, min 1.0 and max 8.0
        // pass, while min 0, max NaN, or max below min are rejected.
        if (Float.isFinite(minZoom) && Float.isFinite(maxZoom) && minZoom > 0f && maxZoom >= minZoom) {
            PoseVideoHandler sink = owner.eventSink;
            // The float ratios are boxed as Double for the event map.
            KeyValue[] fields = {
                new KeyValue("type", "zoom"),
                new KeyValue("source", "live"),
                new KeyValue("sessionId", owner.sessionId),
                new KeyValue("minZoomRatio", Double.valueOf(zoomLevels.getMinZoomRatio())),
                new KeyValue("maxZoomRatio", Double.valueOf(zoomLevels.getMaxZoomRatio())),
                new KeyValue("zoomRatio", Double.valueOf(zoomLevels.getZoomRatio()))
            };
            // Also passes a ZoomValidityCheck built from the same owner, generation and camera,
            // which evaluates the same four conditions when it is invoked.
            sink.sendEvent(MapBuilder.build(fields), new ZoomValidityCheck(owner, generation, camera));
        }
    }
}
