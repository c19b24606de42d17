// media3's RtspSessionTiming under the name the decompiled RTSP code uses: parses an npt Range value; start is in milliseconds.
package app.rtsp;

public final class RtspRange {
    public static final RtspRange DEFAULT = new RtspRange(0L);

    public final long start;

    private RtspRange(long start) {
        this.start = start;
    }

    public static RtspRange parse(String range) {
        if (!range.startsWith("npt=")) {
            throw new IllegalArgumentException("Invalid range: " + range);
        }
        String value = range.substring(4);
        int dash = value.indexOf('-');
        String startText = dash < 0 ? value : value.substring(0, dash);
        if (startText.equals("now") || startText.isEmpty()) {
            return DEFAULT;
        }
        return new RtspRange((long) (Float.parseFloat(startText) * 1000));
    }
}
