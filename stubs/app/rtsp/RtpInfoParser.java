// media3's RtspTrackTiming.parseTrackTiming under the name the decompiled RTSP code uses: the entries of an RTP-Info header.
package app.rtsp;

import android.net.Uri;

import app.collect.EventList;
import app.collect.EventSource;
import app.parser.RtspParseException;

public final class RtpInfoParser {
    public static final class TrackTiming {
        public final long rtpTimestamp;
        public final int sequenceNumber;
        public final Uri uri;

        public TrackTiming(long rtpTimestamp, int sequenceNumber, Uri uri) {
            this.rtpTimestamp = rtpTimestamp;
            this.sequenceNumber = sequenceNumber;
            this.uri = uri;
        }
    }

    private RtpInfoParser() {
    }

    public static EventList parse(Uri sessionUri, String rtpInfo) throws RtspParseException {
        EventSource timings = new EventSource(4);
        for (String entry : rtpInfo.split(",")) {
            long rtpTimestamp = -9223372036854775807L;
            int sequenceNumber = -1;
            Uri uri = null;
            for (String attribute : entry.split(";")) {
                int equals = attribute.indexOf('=');
                if (equals < 0) {
                    throw RtspParseException.create(attribute, null);
                }
                String name = attribute.substring(0, equals).trim();
                String value = attribute.substring(equals + 1).trim();
                try {
                    if (name.equals("url")) {
                        Uri parsed = Uri.parse(value);
                        // A relative url is only appended to the session uri path here; media3
                        // first tries it as host and path, then resolves it as a reference.
                        uri = parsed.isAbsolute() ? parsed : sessionUri.buildUpon().appendEncodedPath(value).build();
                    } else if (name.equals("seq")) {
                        sequenceNumber = Integer.parseInt(value);
                    } else if (name.equals("rtptime")) {
                        rtpTimestamp = Long.parseLong(value);
                    } else {
                        throw RtspParseException.create(name, null);
                    }
                } catch (NumberFormatException e) {
                    // media3 reports the whole attribute pair, not only its value.
                    throw RtspParseException.create(value, e);
                }
            }
            if (uri == null || uri.getScheme() == null || (sequenceNumber == -1 && rtpTimestamp == -9223372036854775807L)) {
                throw RtspParseException.create(entry, null);
            }
            timings.add(new TrackTiming(rtpTimestamp, sequenceNumber, uri));
        }
        return timings.build();
    }
}
