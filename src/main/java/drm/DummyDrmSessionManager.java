/*
 * Session manager that supports no DRM: formats without r_3 get no session and crypto type 0,
 * while formats carrying r_3 get crypto type 1 and a session that wraps an error with code 6001.
 */
package drm;

import android.os.Looper;

import g3.j0_2;

import j2.q_2;

public final class DummyDrmSessionManager implements DrmSessionManager {
    @Override // drm.DrmSessionManager
    public final SwitchingAdapter acquireSession(j0_2 dispatcher, q_2 format) {
        if (format.r_3 == null) {
            return null;
        }
        return new SwitchingAdapter(0, new ErrorCodeException(6001, new k_2()));
    }

    @Override // drm.DrmSessionManager
    public final void addEventListener(Looper looper, r2.i_2 id) {
    }

    @Override // drm.DrmSessionManager
    public final int getCryptoType(q_2 format) {
        if (format.r_3 != null) {
            return 1;
        }
        return 0;
    }
}
