// media3's ParserException (malformed manifest) under the name the decompiled RTSP code uses.
package app.parser;

import java.io.IOException;

public class RtspParseException extends IOException {
    public RtspParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public static RtspParseException create(String message, Throwable cause) {
        return new RtspParseException(message, cause);
    }
}
