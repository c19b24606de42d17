// An Executor under the name the decompiled files use; only library code that no job reaches uses it.
package executor;

import java.util.concurrent.Executor;

public interface AudioCallbackHolder extends Executor {
}
