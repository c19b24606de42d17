// media3's RtspClient under the name the decompiled RTSP code uses: the session's state, its pending requests by CSeq, and where responses and failures go.
package app.rtsp;

import android.net.Uri;
import android.util.SparseArray;

import app.collect.EventBatch;
import app.collect.EventList;
import app.common.RtspConstants;
import app.dispatch.RtspResponse;

import java.util.Collections;

public class CameraConfig {
    public interface Sender {
        void send(Object startRange, EventBatch trackTimings);
    }

    public interface MessageHandler {
        void deliver(EventList message);
    }

    public final RtspResponse client = new RtspResponse();
    public final SparseArray pendingRequests = new SparseArray();
    public RtspListener listener;
    public Sender sender;
    public MessageHandler handler;
    public KeepAliveTask keepAlive;
    public Uri uri;
    public Object requestUri;
    public String sessionId;
    public int state = -1;
    public long sessionTimeout = 60000L;
    public long pendingSeekTime = -9223372036854775807L;
    public RtspSourceUri sourceUri;
    public boolean authRetried;
    public RtspMessages.AuthInfo auth;
    public Object description;

    public CameraConfig() {
        client.body = this;
    }

    public void onSessionReady() {
        client.send(client.buildRequest(6, sessionId, Collections.singletonMap("Range", RtspConstants.formatRange(0L)), uri));
    }

    public static void notifyFailure(CameraConfig config, Throwable error) {
        String message = error.getMessage();
        // Always goes to the session listener, whereas media3 routes some failures to its playback
        // listener.
        config.listener.fail(message == null ? "" : message, error);
    }
}
