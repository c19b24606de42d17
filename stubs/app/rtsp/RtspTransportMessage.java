// media3's RtspMediaSource.RtspUdpUnsupportedTransportException under the name the decompiled RTSP code uses.
package app.rtsp;

import java.io.IOException;

public final class RtspTransportMessage extends IOException {
    public RtspTransportMessage(String message) {
        super(message);
    }
}
