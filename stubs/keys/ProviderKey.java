// CameraX's direct executor under the name the decompiled files use; only library code that no job reaches uses it.
package keys;

import java.util.concurrent.Executor;

public final class ProviderKey implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
