/*
 * Contract for getting a DRM session for each format and reporting that format's crypto type;
 * prepare and release do nothing unless overridden, and DUMMY holds one shared default
 * implementation.
 */
package drm;

import android.os.Looper;

import g3.j0_2;

import j2.q_2;

public interface DrmSessionManager {
    public static final DrmSessionManager DUMMY = new DummyDrmSessionManager();

    SwitchingAdapter acquireSession(j0_2 dispatcher, q_2 format);

    void addEventListener(Looper looper, r2.i_2 id);

    int getCryptoType(q_2 format);

    default void prepare() {
    }

    default void release() {
    }
}
