// Flutter's StandardMessageCodec under the name the decompiled files use; the stand-in engine encodes nothing.
package messaging;

import io.flutter.plugin.common.MessageCodec;

public final class StandardCodec implements MessageCodec<Object> {
    public static final StandardCodec INSTANCE = new StandardCodec();
}
