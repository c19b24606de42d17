// Flutter video_player's plugin under the name the decompiled handler uses (no player here): process and processRaw create a session and give its id, seek(id) releases and drops that session, select gives an asset's lookup key.
package app.capture;

import android.util.LongSparseArray;

public class NativeTarget implements CallTarget {
    public static final class Options {
        public boolean enabled;
    }

    public final LongSparseArray<AngleResult> sessions = new LongSparseArray<>();
    public final Options options = new Options();
    private long nextId;

    public Object process(JobResult message) {
        long id = nextId++;
        sessions.put(id, new AngleResult());
        return id;
    }

    public Object processRaw(JobResult message) {
        return process(message);
    }

    public void seek(long id) {
        AngleResult session = sessions.get(id);
        if (session != null) {
            session.release();
            sessions.remove(id);
        }
    }

    public Object select(String asset, String packageName) {
        return packageName == null ? "flutter_assets/" + asset : "flutter_assets/packages/" + packageName + "/" + asset;
    }
}
