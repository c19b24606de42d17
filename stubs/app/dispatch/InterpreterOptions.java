// Stand-in for TFLite's Interpreter.Options under the name the decompiled files use: the settings handed to org.tensorflow.lite.a_2.
package app.dispatch;

import java.util.ArrayList;
import java.util.List;

public final class InterpreterOptions {
    public int threadCount = -1;
    public List delegates = new ArrayList();
    public List delegateFactories = new ArrayList();
}
