/*
 * One-argument callback whose behaviour is picked by tag, covering unrelated jobs: closing a
 * DataStore, forwarding values, formatting collection elements, unlocking a mutex, replying to a
 * pose-recording request, reporting transcode progress, handling a camera permission result,
 * capturing a Mat and formatting an edge-timing entry. The value field holds the one object each
 * tag works on. invoke casts it to the type that tag expects, so a tag paired with the wrong value
 * fails with ClassCastException.
 */
package app.datastore;

import app.vision.CaliperProfileSummary;
import app.vision.CameraStartTask;
import app.vision.CleanupTask;
import app.vision.DelayedCameraPlatformView;
import app.vision.PoseUtils;
import app.vision.PoseVideoHandler;
import app.vision.QuadDetector;
import app.vision.TargetCameraView;

import app.capture.ObjectFactory;

import calls.CallResult;

import collections.BaseCollection;
import collections.MapUtils;

import functions.Function1;

import kotlin.Result;
import kotlin.Unit;

import methodcall.ResultCallback;

import org.opencv.core.Mat;

import pending.ResultHolder;

import providers.Dispatcher;

import refs.ObjectRef;

import stdlib.Lazy;
import stdlib.Pair;

import sync.MutexLock;
import sync.OwnedContinuation;

public final class StoreCallback implements Function1 {
    public final int tag;
    public final Object value;

    /**
     * Fixes tag 11, which the default branch handles, with the summary as the value.
     */
    public StoreCallback(QuadDetector detector, CaliperProfileSummary summary) {
        this.tag = 11;
        this.value = summary;
    }

    /**
     * Fixes tag 3 with the mutex as the value, so invoking this callback unlocks it with a null
     * owner.
     */
    public StoreCallback(MutexLock mutex, OwnedContinuation owner) {
        this.tag = 3;
        this.value = mutex;
    }

    public StoreCallback(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.tag) {
            case 0: {
                DataStore dataStore = (DataStore) this.value;
                Lazy connection = dataStore.storageConnection;
                Throwable th = (Throwable) arg;
                // A non-null cause moves the store to a FinalState holding it; a null cause leaves
                // the state unchanged.
                if (th != null) {
                    dataStore.state.update(new FinalState(th));
                }
                // The connection is closed only if it was already created, so shutting down never
                // opens one just to close it.
                if (connection.isInitialized()) {
                    ((StorageConnection) connection.getValue()).close();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Dispatcher dispatcher = (Dispatcher) this.value;
                // Calling getClass on a null target throws NullPointerException before anything is
                // delivered.
                dispatcher.target.getClass();
                dispatcher.deliver(arg);
                return Unit.INSTANCE;
            }
            case 2: {
                BaseCollection collection = (BaseCollection) this.value;
                // A collection that contains itself prints as a placeholder instead of recursing;
                // any other element, null included, goes through String.valueOf.
                return arg == collection ? "(this Collection)" : String.valueOf(arg);
            }
            case 3: {
                MutexLock mutex = (MutexLock) this.value;
                mutex.unlock(null);
                return Unit.INSTANCE;
            }
            case 4:
                // Returns the holder's stored result and ignores the argument.
                return ((ResultHolder) this.value).result;
            case 5: {
                Function1 callback = (Function1) this.value;
                Object result = arg;
                callback.invoke(new CallResult(result));
                return Unit.INSTANCE;
            }
            case 6: {
                ResultCallback result = (ResultCallback) this.value;
                Throwable th = (Throwable) arg;
                // A null throwable means recording started, and the reply map marks it accepted
                // and including pose data. Otherwise the error carries the exception message, or a
                // fixed fallback text when that is null, after passing through redactLocalPaths.
                if (th == null) {
                    result.success(MapUtils.mapOf(new Pair[]{
                            new Pair("accepted", Boolean.TRUE),
                            new Pair("includesPose", Boolean.TRUE)
                    }));
                } else {
                    String message = th.getMessage();
                    result.error(
                            "pose_recording_failed",
                            PoseUtils.redactLocalPaths(message == null ? "本机录像启动失败" : message),
                            null
                    );
                }
                return Unit.INSTANCE;
            }
            case 7: {
                PoseVideoHandler poseVideoHandler = (PoseVideoHandler) this.value;
                Float progress = (Float) arg;
                poseVideoHandler.sendEvent(
                        MapUtils.mapOf(new Pair[]{
                                new Pair("type", "transcode"),
                                new Pair("progress", progress)
                        }),
                        new ObjectFactory(5)
                );
                return Unit.INSTANCE;
            }
            case 8: {
                DelayedCameraPlatformView view = (DelayedCameraPlatformView) this.value;
                boolean granted = ((Boolean) arg).booleanValue();
                // A permission result that arrives after the view was closed is dropped; a grant
                // posts the camera start onto the root layout, and a denial reports camera_error.
                if (view.closed) {
                    return Unit.INSTANCE;
                }
                if (granted) {
                    view.rootLayout.post(new CameraStartTask(view, 2));
                } else {
                    view.reportError("没有相机权限，请在系统设置中允许示例应用使用相机", "camera_error", null);
                }
                return Unit.INSTANCE;
            }
            case 9: {
                TargetCameraView targetCameraView = (TargetCameraView) this.value;
                boolean granted = ((Boolean) arg).booleanValue();
                // Works like tag 8, but checks the disposed flag and posts a CleanupTask instead.
                if (targetCameraView.disposed) {
                    return Unit.INSTANCE;
                }
                if (granted) {
                    targetCameraView.rootLayout.post(new CleanupTask(targetCameraView, 2));
                } else {
                    targetCameraView.reportError("Camera permission was denied", "camera_error", null);
                }
                return Unit.INSTANCE;
            }
            case 10: {
                ObjectRef ref = (ObjectRef) this.value;
                Mat mat = (Mat) arg;
                ref.element = mat;
                return Unit.INSTANCE;
            }
            default: {
                // Tag 11 and any other tag not handled above land here. A key with 12 stored
                // yields its localized label followed by =12ms, and a key with no entry yields
                // =0ms.
                CaliperProfileSummary statsView = (CaliperProfileSummary) this.value;
                String key = (String) arg;
                String label = QuadDetector.localizeSide(key);
                Long duration = (Long) statsView.edgeSearchMs.get(key);
                return label + "=" + (duration != null ? duration.longValue() : 0L) + "ms";
            }
        }
    }
}
