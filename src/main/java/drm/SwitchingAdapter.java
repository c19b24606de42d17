/*
 * One class that serves many unrelated roles, chosen by the integer type and the untyped target
 * each instance holds. Every method casts target to the class its role needs, so calling a method
 * that doesn't match the instance's target throws ClassCastException. The int-only constructor
 * picks a target by type, the m_2 constructor fixes type 14, and the two-argument constructor
 * takes both values as given. The callbacks r and n use type to decide whether to complete or fail
 * a v8.j0_2 target through m1_2, close the target, or run it.
 */
package drm;

import app.datastore.w_2;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.StatFs;
import android.util.SparseArray;

import com.google.mediapipe.framework.MediaPipeException;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketGetter;

import e0.r1;

import g3.f1_2;
import g3.g1_2;
import g3.j0_2;

import io.flutter.view.o;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import v0.m_2;

import v8.m1_2;

import w2.q_2;

import y.f0_2;
import y.t0_2;
import y.y0_2;
import y.z1_2;

import z2.n_2;

public final class SwitchingAdapter implements o, f1_2, i0.c_2, ca.d_2, n_2, q8.h_2 {
    /**
     * Role selector that only r and n read; the other methods rely on the runtime class of target
     * instead.
     */
    public final int type;
    /**
     * Object this instance adapts; its class depends on the constructor and role, and it never
     * changes after construction.
     */
    public final Object target;

    /**
     * Only types 12 and 15 get a dedicated collection; any other value gets a new w2.d_2 built
     * from 5, 1.0f and false.
     */
    public SwitchingAdapter(int i) {
        this.type = i;
        switch (i) {
            case 12:
                this.target = new SparseArray();
                return;
            case 15:
                this.target = new LinkedHashSet();
                return;
            default:
                this.target = new w2.d_2(5, 1.0f, false);
                return;
        }
    }

    private final void reportFailure(Throwable th) {
    }

    /**
     * DummyDrmSessionManager uses this constructor with type 0 and an ErrorCodeException, which
     * getErrorException later casts back out.
     */
    public SwitchingAdapter(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    public SwitchingAdapter(m_2 options) {
        this.type = 14;
        // The getClass() call is a null check, so a null m_2 throws NullPointerException here
        // rather than later in getAvailableStorageBytes.
        options.getClass();
        this.target = options;
    }

    /**
     * Target must be a MediaCodec; the offset is fixed at 0 and the crypto details come from
     * info.i.
     */
    @Override
    public final void a(int index, p2.a_2 info, long timeUs, int flags) {
        ((MediaCodec) this.target).queueSecureInputBuffer(index, 0, info.i, timeUs, flags);
    }

    @Override
    public final void b(Bundle bundle) {
        ((MediaCodec) this.target).setParameters(bundle);
    }

    /**
     * The timestamp comes first here and moves to the fourth argument of queueInputBuffer, with
     * the offset fixed at 0.
     */
    @Override
    public final void c(long timeUs, int index, int size, int flags) {
        ((MediaCodec) this.target).queueInputBuffer(index, 0, size, timeUs, flags);
    }

    @Override
    public final void d() {
    }

    @Override
    public final void e() {
    }

    @Override
    public final void flush() {
    }

    /**
     * Calls d() on the z1_2 target first, then passes null to its k field's b method.
     */
    @Override
    public final void g() {
        z1_2 request = (z1_2) this.target;
        request.d();
        request.k.b(null);
    }

    public final void acquire(j0_2 dispatcher) {
    }

    /**
     * Turns a list of MediaPipe packets into a w7.a_2 result: packets 0 and 1 supply the two
     * parsed lists, the index w7.d_2.q selects the mask packet, and the timestamp is packet 0's
     * b() divided by 1000, so 5000000 becomes 5000.
     */
    public final w7.a_2 buildSegmentedMasks(List list) {
        w7.b_2 options = (w7.b_2) this.target;
        // When packet 0's c() is true, the result has empty lists and no masks but still carries
        // the timestamp.
        if (((Packet) list.get(0)).c()) {
            return w7.a_2.a(new ArrayList(), new ArrayList(), Optional.empty(), ((Packet) list.get(0)).b() / 1000);
        }
        Optional masks = Optional.empty();
        // Masks are extracted only when options.f is set; otherwise the result carries
        // Optional.empty().
        if (options.f) {
            masks = Optional.of(new ArrayList());
            int width = PacketGetter.d((Packet) list.get(w7.d_2.q));
            int height = PacketGetter.a((Packet) list.get(w7.d_2.q));
            int maskCount = PacketGetter.c((Packet) list.get(w7.d_2.q));
            // Allocates one direct buffer of width*height*4 bytes per mask, so 640x480 gives
            // 1228800 bytes each; PacketGetter.b fills them, and a false return becomes a
            // MediaPipeException with code 13.
            ByteBuffer[] buffers = new ByteBuffer[maskCount];
            for (int i = 0; i < maskCount; i++) {
                buffers[i] = ByteBuffer.allocateDirect(width * height * 4);
            }
            if (!PacketGetter.b((Packet) list.get(w7.d_2.q), buffers)) {
                throw new MediaPipeException("There is an error getting segmented masks.", 13);
            }
            // Each filled buffer is wrapped with the shared width and height, and the masks keep
            // the packet's order.
            for (int i3 = 0; i3 < maskCount; i3++) {
                ByteBuffer byteBuffer = buffers[i3];
                ((List) masks.get()).add(new n7.e_2(new n7.d_2(byteBuffer), width, height));
            }
        }
        return w7.a_2.a(PacketGetter.e((Packet) list.get(0), m7.d_2.x()), PacketGetter.e((Packet) list.get(1), m7.b_2.x()), masks, ((Packet) list.get(0)).b() / 1000);
    }

    /**
     * Stores u3 in the z7.b_2 target's u field; onCancel sets that field back to null.
     */
    @Override
    public final void j(q8.g_2 u3) {
        ((z7.b_2) this.target).u = u3;
    }

    @Override
    public final void k(g1_2 loader) {
        q_2 source = (q_2) loader;
        // Passes the w2.k_2 target to the k method of its own E field; the loader argument doesn't
        // change the call.
        w2.k_2 owner = (w2.k_2) this.target;
        owner.E.k(owner);
    }

    /**
     * Reports the free bytes, via StatFs, on the file system that holds the parent directory of
     * options.b.c.
     */
    public final long getAvailableStorageBytes() {
        m_2 options = (m_2) this.target;
        try {
            if (options instanceof m_2) {
                File parentFile = options.b.c.getParentFile();
                parentFile.getClass();
                String path = parentFile.getPath();
                path.getClass();
                return new StatFs(path).getAvailableBytes();
            }
            throw new AssertionError("Unknown OutputOptions: ".concat(String.valueOf(options)));
        } catch (RuntimeException e) {
            t6.c_2.O("OutputStorageImpl", "Fail to access the available bytes.", e);
            return Long.MAX_VALUE;
        }
    }

    /**
     * Failure callback: types 1, 2 and 5 fail the v8.j0_2 target with th through m1_2.a; types 3,
     * 4 and 6 do the same unless th is a y.n_2, in which case they complete the target with null
     * through m1_2.b. Types 16 and 17 close their targets, and any other type does nothing.
     */
    @Override
    public final void n(Throwable th) {
        // close() may throw checked exceptions that are not declared here
        try {
            switch (this.type) {
                case 1:
                    m1_2.a(th, (v8.j0_2) this.target);
                    break;
                case 2:
                    m1_2.a(th, (v8.j0_2) this.target);
                    break;
                case 3:
                    if (!(th instanceof y.n_2)) {
                        m1_2.a(th, (v8.j0_2) this.target);
                        break;
                    } else {
                        m1_2.b(null, (v8.j0_2) this.target);
                        break;
                    }
                case 4:
                    if (!(th instanceof y.n_2)) {
                        m1_2.a(th, (v8.j0_2) this.target);
                        break;
                    } else {
                        m1_2.b(null, (v8.j0_2) this.target);
                        break;
                    }
                case 5:
                    m1_2.a(th, (v8.j0_2) this.target);
                    break;
                case 6:
                    if (!(th instanceof y.n_2)) {
                        m1_2.a(th, (v8.j0_2) this.target);
                        break;
                    } else {
                        m1_2.b(null, (v8.j0_2) this.target);
                        break;
                    }
                case 16:
                    ((y.f1_2) this.target).close();
                    break;
                case 17:
                    ((t0_2) this.target).close();
                    break;
                default:
                    return;
            }
        } catch (Throwable thrown) {
            // Anything thrown inside the switch, checked or not, is rethrown unchanged and not
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public final DeviceQuirks getDefaultConfig() {
        return null;
    }

    /**
     * The cast only succeeds when target is an ErrorCodeException, as in the instance
     * DummyDrmSessionManager returns.
     */
    public final ErrorCodeException getErrorException() {
        return (ErrorCodeException) this.target;
    }

    @Override
    public final void onCancel() {
        ((z7.b_2) this.target).u = null;
    }

    /**
     * Scheme UUID and type code are constants that don't depend on type or target.
     */
    public final UUID getSchemeUuid() {
        return j2.h_2.a;
    }

    public final int getTypeCode() {
        return 1;
    }

    /**
     * Success callback that mirrors n: types 1, 2, 3 and 5 complete the v8.j0_2 target with null,
     * type 4 with the f0_2 value, and type 6 with the Integer widened to long (7 becomes 7L).
     * Types 16 and 17 ignore the value, and any other type runs the target as an o0.i_2.
     */
    @Override
    public final void r(Object obj) {
        int i = this.type;
        Object target = this.target;
        switch (i) {
            case 1: {
                Void unused = (Void) obj;
                m1_2.b(null, (v8.j0_2) target);
                break;
            }
            case 2: {
                Void unused = (Void) obj;
                m1_2.b(null, (v8.j0_2) target);
                break;
            }
            case 3: {
                Void unused = (Void) obj;
                m1_2.b(null, (v8.j0_2) target);
                break;
            }
            case 4:
                f0_2 value = (f0_2) obj;
                m1_2.b(value, (v8.j0_2) target);
                break;
            case 5: {
                Void unused = (Void) obj;
                m1_2.b(null, (v8.j0_2) target);
                break;
            }
            case 6:
                // The Integer is unboxed through longValue, so a null obj throws
                // NullPointerException here.
                Integer num = (Integer) obj;
                m1_2.b(((Number) num).longValue(), (v8.j0_2) target);
                break;
            case 16: {
                Void unused = (Void) obj;
                break;
            }
            case 17: {
                Void unused = (Void) obj;
                break;
            }
            default: {
                Void unused = (Void) obj;
                ((o0.i_2) target).run();
                break;
            }
        }
    }

    @Override
    public final void shutdown() {
    }

    @Override
    public final void start() {
    }

    /**
     * Collects the wrapped ca.d_2 flow through a w_2 built from collector and 1; the suspension
     * marker is returned as is so the coroutine can resume, and any other result becomes Unit.
     */
    @Override
    public final Object t(ca.e_2 collector, Continuation continuation) {
        Object result = ((ca.d_2) this.target).t(new w_2(collector, 1), continuation);
        return result == k9.h_2.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    /**
     * Countdown barrier: each call decrements owner.F, and only the call that brings it to zero or
     * below goes on. That call flattens every source's W groups, in source order, into one array,
     * builds owner.G from it and calls owner.E.f. For example, sources with 2 and 3 groups give a
     * 5-element array, with the first source's groups at indices 0 and 1.
     */
    public final void finishSetup() {
        w2.k_2 owner = (w2.k_2) this.target;
        int pending = owner.F - 1;
        owner.F = pending;
        if (pending > 0) {
            return;
        }
        int totalGroups = 0;
        // The first pass only sizes the array; both passes call m() before each access to W.
        for (q_2 source : owner.H) {
            source.m();
            totalGroups += source.W.a;
        }
        j2.t0_2[] groups = new j2.t0_2[totalGroups];
        int index = 0;
        for (q_2 source : owner.H) {
            source.m();
            int length = source.W.a;
            for (int j = 0; j < length; j++) {
                source.m();
                groups[index] = source.W.a(j);
                index++;
            }
        }
        owner.G = new g3.m1_2(groups);
        owner.E.f(owner);
    }

    public final void release(j0_2 dispatcher) {
    }

    public final void addLensFacing(int i) {
        // a.a_2.k rejects -1 with the given message before the facing is wrapped in r1; the
        // LinkedHashSet target keeps insertion order.
        a.a_2.k("The specified lens facing is invalid.", i != -1);
        ((LinkedHashSet) this.target).add(new r1(i));
    }

    /**
     * Under owner.r's monitor, takes the pending Integer and clears it in one getAndSet. owner.J()
     * runs only when a value was pending and it differs from owner.G(); a null or equal value does
     * nothing.
     */
    public final void checkAndSignal() {
        y0_2 owner = (y0_2) this.target;
        synchronized (owner.r) {
            Integer num = (Integer) owner.r.getAndSet(null);
            if (num != null) {
                if (num.intValue() != owner.G()) {
                    owner.J();
                }
            }
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable leave a method that declares none; the
     * RuntimeException return type is never actually returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
