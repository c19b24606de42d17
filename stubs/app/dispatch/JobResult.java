// Entry of the library job queue that the decompiled dispatch code uses: what runs to prepare a job and the holder of its callback, which is also its key.
package app.dispatch;

import app.datastore.MultiMapBuilder;

public class JobResult {
    public final MultiMapBuilder holder;
    public final Runnable prepare;

    public JobResult(MultiMapBuilder holder, Runnable prepare) {
        this.holder = holder;
        this.prepare = prepare;
    }

    public Object getKey() {
        return holder == null ? null : holder.value;
    }
}
