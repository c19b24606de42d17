// media3's RtspMessageChannel.Sender under the name the decompiled RTSP code uses: writes to the output stream.
package app.rtsp;

import java.io.OutputStream;

public final class RtspWriter {
    public final OutputStream outputStream;

    public RtspWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
