// Static library helpers the decompiled code merges into one class: x and F are kotlin's CoroutineContext.Element get and minusKey defaults; T is media3's MP4/HEIF sniffer (an ftyp box with a known brand; HEIC only when accepted).
package android.support.v4.media.session;

import java.util.Arrays;
import java.util.List;

public final class a_2 {
    private static final int FTYP = 0x66747970;
    private static final int HEIC = 0x68656963;
    private static final List<String> BRANDS = Arrays.asList("isom", "iso2", "iso3", "iso4", "iso5", "iso6", "iso8", "avc1", "hvc1", "hev1", "av01", "mp41", "mp42", "3g2a", "3g2b", "3gr6", "3gs6", "3ge6", "3gg6", "M4V ", "M4A ", "f4v ", "kddi", "M4VP", "qt  ", "MSNV", "dby1", "isml", "piff");

    private a_2() {
    }

    public static coroutinecontext.Element x(coroutinecontext.Element element, coroutinecontext.Key key) {
        return element.getKey() == key ? element : null;
    }

    public static coroutinecontext.CoroutineContext F(coroutinecontext.Element element, coroutinecontext.Key key) {
        return element.getKey() == key ? coroutinecontext.EmptyCoroutineContext.INSTANCE : element;
    }

    public static boolean T(o3.l_2 input, boolean acceptHeic) {
        byte[] header = new byte[8];
        if (!input.g(header, 0, 8, true)) {
            return false;
        }
        long size = readInt(header, 0) & 0xFFFFFFFFL;
        // Only a single ftyp box at the very start is examined, and a box using the 64-bit size
        // form (size field 1) fails the size < 16 test here, whereas media3's sniffer reads the
        // extended size.
        if (readInt(header, 4) != FTYP || size < 16 || size > 8 + 4 * 64) {
            return false;
        }
        byte[] body = new byte[(int) size - 8];
        if (!input.g(body, 0, body.length, true)) {
            return false;
        }
        for (int offset = 0; offset + 4 <= body.length; offset += 4) {
            if (offset == 4) {
                continue;
            }
            int brand = readInt(body, offset);
            if (brand == HEIC ? acceptHeic : BRANDS.contains(new String(body, offset, 4, java.nio.charset.StandardCharsets.US_ASCII))) {
                return true;
            }
        }
        return false;
    }

    private static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }
}
