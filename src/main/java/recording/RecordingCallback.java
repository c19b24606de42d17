/*
 * Builds a six-entry event map from a status change and pushes it through the view's event sink.
 * The source is fixed to "live", and sessionId is read from the view at send time.
 */
package recording;

import android.net.Uri;

import app.vision.LivePoseView;
import app.capture.ObjectFactory;
import collections.MapUtils;
import tuples.Pair;

/**
 * The app's merged recording-status listeners; kind 2 sends LivePoseView's pose-recording status
 * (starting, recording, stopping, saved, error) as a "recording" event.
 */
public final class RecordingCallback {
    public final int kind;
    public final Object target;

    public RecordingCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * A null uri becomes a null "uri" entry instead of being dropped, so every event carries all
     * six keys.
     */
    public void onStateChanged(String status, Uri uri, String message) {
        LivePoseView view = (LivePoseView) target;
        view.eventSink.sendEvent(MapUtils.mapOf(new Pair[]{
                new Pair("type", "recording"),
                new Pair("source", "live"),
                new Pair("sessionId", view.sessionId),
                new Pair("status", status),
                new Pair("uri", uri == null ? null : uri.toString()),
                new Pair("message", message)
        }), new ObjectFactory(5));
    }
}
