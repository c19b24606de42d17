// CameraX's UseCase under the name the decompiled files use.
package y;

import options.MutableOptions;

public abstract class b2 extends util.UseCase {
    protected b2(MutableOptions options) {
        super(options);
    }
}
