// media3's ParserException under the name the decompiled extractors use.
package j2;

import java.io.IOException;

public class h0_2 extends IOException {
    public h0_2(String message) {
        super(message);
    }
}
