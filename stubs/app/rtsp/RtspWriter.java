// media3's RtspMessageChannel.Sender under the name the decompiled RTSP code uses: writes to the output stream, and a failed write goes to the client.
package app.rtsp;

import java.io.OutputStream;

public final class RtspWriter {
    public final OutputStream outputStream;
    public final CameraConfig client;

    public RtspWriter(OutputStream outputStream, CameraConfig client) {
        this.outputStream = outputStream;
        this.client = client;
    }
}
