// media3's MediaCodecUtil under the name the decompiled codec code uses: c gives the alternative codec MIME type of a format, or null.
package z2;

public final class w_2 {
    private w_2() {
    }

    public static String c(j2.q_2 format) {
        if ("video/dolby-vision".equals(format.n)) {
            return "video/hevc";
        }
        return null;
    }
}
