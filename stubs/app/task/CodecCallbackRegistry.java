// CameraX's EncoderImpl input observers under the name the decompiled files use (callbacks and observers are one map); only library code that no job reaches uses it.
package app.task;

import java.util.LinkedHashMap;
import java.util.Map;

public class CodecCallbackRegistry {
    public final Map callbacks = new LinkedHashMap();
    public final Map observers = callbacks;
    public observable.Event currentState;
}
