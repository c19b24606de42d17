// MediaPipe's ByteBufferImageContainer under the name the decompiled pose code uses.
package n7;

import java.nio.ByteBuffer;

public final class d_2 {
    public final ByteBuffer buffer;

    public d_2(ByteBuffer buffer) {
        this.buffer = buffer;
    }
}
