/*
 * Holds one deferred action and its inputs, so it can be posted to an executor or handler and run
 * later. The opcode chosen at construction picks a branch in run(), and each branch casts target,
 * argument and extra back to the types that branch expects, so every caller must pair an opcode
 * with objects of matching types. Branches cover codec error delivery and stop or flush, observer
 * and listener registration, surface and encoder setup, focus and metering, audio callback and
 * release work, and results sent back through app callbacks. The object keeps no state of its own
 * beyond the four final fields, and run() reads them without changing them.
 */
package app.task;

import analytics.StreamPipeline;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;

import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk;
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;

import audio.ReleaseListener;

import backend.EntryProcessor;
import backend.TransportBackend;

import bridge.BuilderUtil;
import bridge.ListenerWrapper;
import bridge.ResultCallback;

import callback.ScheduleCallback;

import camera.CaptureRequest;
import camera.ChannelEntry;
import camera.EncoderSpec;
import camera.FrameRequest;
import camera.FrameTask;
import camera.ResultForwarder;
import camera.SurfaceListener;
import camera.SurfaceUpdate;
import camera.SurfaceUpdater;

import app.capture.MediaLog;

import channel.BridgeListener;

import collect.EventBatch;
import collect.EventList;
import collect.EventSource;

import com.welbedor.app.MainActivity;

import common.MathUtils;

import concurrent.CompleterBackedFuture;
import concurrent.CompleterFuture;
import concurrent.PendingResult;

import app.dispatch.DispatchTask;

import event.EventResult;
import event.TransportEvent;

import executor.AudioCallbackHolder;
import executor.ScheduledExecutor;

import flash.FlashListener;

import flow.CameraCallback;
import flow.CameraConfig;
import flow.CameraOutput;
import flow.CameraSession;
import flow.CameraState;
import flow.CameraTask;

import futures.FailedFuture;
import futures.FutureCombiner;

import kotlin.Result;

import logging.Log2;

import media.AudioStreamCompat;
import media.DataSpace;
import media.RecorderConfig;

import app.monitor.RequestMonitor;

import observable.Event;

import pipeline.PreviewPipeline;

import player.ConfigReader;
import player.HandlerTask;
import player.StreamBinder;

import preview.ListenerSet;
import preview.SurfaceViewHolder;
import preview.SurfaceViewState;

import processing.CameraFlags;
import processing.CaptureRunner;
import processing.EncoderState;

import app.quirk.CollectionFactory;
import app.quirk.StoreInitializer;

import recording.AudioCallback;
import recording.CameraControl;
import recording.CodecStateMapper;
import recording.FocusController;
import recording.MeteringCallback;
import recording.MeteringTask;
import recording.RequestListener;
import recording.ScreenFlashTask;
import recording.StreamSettings;

import registry.BackendRegistry;

import resolver.EncoderWithSurface;

import session.Logger2;
import session.SessionCallback;

import sink.AudioThreadPool;

import sound.AudioRecordingCallback;
import sound.AudioSource;
import sound.AudioStream;
import sound.AudioStreamState;

import spec.EncoderCreator;
import spec.EncoderFactory;
import spec.EncoderResult;

import text.Strings;

import threads.ThreadChecker;

import transport.EventTransport;

import util.CameraException;
import util.CaptureBatch;
import util.CaptureConfig;
import util.MessageEvent;
import util.SurfaceRequest;

import video.AudioConfig;
import video.EncoderProfile;
import video.RecorderSession;
import video.SurfaceCallback;
import video.SurfaceConfig;
import video.VideoSession;

import app.vision.PoseRecorder;
import app.vision.PoseVideoHandler;
import app.vision.RecognitionSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

/**
 * Runs one of several small deferred tasks; the opcode selects the task and
 * target, argument and extra carry its inputs.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 28 have their own branch, and any other value falls
     * to the default branch.
     */
    public final int opcode;
    /**
     * Main receiver of the action, such as a session, controller or activity; its runtime type
     * must match the one the opcode's branch casts it to.
     */
    public final Object target;
    /**
     * First input to the action; its type depends on the opcode and must match the cast in that
     * opcode's branch.
     */
    public final Object argument;
    /**
     * Second input to the action, often an executor, completer, callback or error, cast by the
     * opcode's branch the same way.
     */
    public final Object extra;

    /**
     * General form for opcodes that have no dedicated constructor; the opcode comes last, and the
     * caller must supply objects whose types match the casts in that opcode's branch.
     */
    public DispatchRunnable(Object target, Object argument, Object extra, int opcode) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    /**
     * Builds opcode 0: run() wraps message and cause in an ErrorEvent and delivers it to the
     * sink's onError.
     */
    public DispatchRunnable(CodecOutputSink sink, int code, String message, Throwable cause) {
        this.opcode = 0;
        this.target = sink;
        this.argument = message;
        this.extra = cause;
    }

    /**
     * Builds opcode 5: a non-null error goes to the forwarder's onError, otherwise the results
     * list goes to its onResult.
     */
    public DispatchRunnable(Throwable error, ResultForwarder forwarder, List results) {
        this.opcode = 5;
        this.extra = error;
        this.target = forwarder;
        this.argument = results;
    }

    /**
     * Builds opcode 6: run() finds the entry with this id in the list and passes the observer to
     * that entry's state.
     */
    public DispatchRunnable(ArrayList entries, androidx.lifecycle.f0_2 observer, String id) {
        this.opcode = 6;
        this.target = entries;
        this.extra = observer;
        this.argument = id;
    }

    /**
     * Builds opcode 3: the wrapper supplies the codec session whose state is checked, and the sink
     * is handed to a StopTask run on the executor.
     */
    public DispatchRunnable(CodecWrapper wrapper, Executor executor, CodecOutputSink sink) {
        this.opcode = 3;
        this.argument = wrapper;
        this.extra = executor;
        this.target = sink;
    }

    /**
     * Builds opcode 9: the runner's renderer is initialised with the config, and the completer
     * reports the outcome.
     */
    public DispatchRunnable(CaptureRunner runner, CaptureConfig config, CompleterFuture completer) {
        this.opcode = 9;
        Map map = Collections.EMPTY_MAP;
        this.target = runner;
        this.argument = config;
        this.extra = completer;
    }

    /**
     * Builds opcode 12, which works like opcode 9 but initialises the preview pipeline's renderer.
     */
    public DispatchRunnable(PreviewPipeline pipeline, CaptureConfig config, CompleterFuture completer) {
        this.opcode = 12;
        Map map = Collections.EMPTY_MAP;
        this.target = pipeline;
        this.argument = config;
        this.extra = completer;
    }

    /**
     * Builds opcode 8: the transport looks up the event's backend by name and schedules the event
     * with the result decorated by that backend.
     */
    public DispatchRunnable(EventTransport transport, TransportEvent event, ScheduleCallback callback, EventResult result) {
        this.opcode = 8;
        this.target = transport;
        this.argument = event;
        this.extra = result;
    }

    @Override
    public final void run() {
        // Each case reads only the three fields that its constructor or caller filled; a cast
        // fails at run time if the opcode and the field types do not match.
        switch (opcode) {
            case 0: {
                CodecOutputSink codecOutputSink = (CodecOutputSink) this.target;
                String string = (String) this.argument;
                Throwable throwable = (Throwable) this.extra;
                // The error reaches the sink on whatever thread runs this task, with no executor
                // hop.
                codecOutputSink.onError(new ErrorEvent(string, throwable));
                return;
            }
            case 1: {
                CodecSession codecSession = (CodecSession) this.target;
                ArrayList arrayList = (ArrayList) this.argument;
                Runnable runnable = (Runnable) this.extra;
                // The codec is stopped or flushed unless the session state is 8; the callback and
                // state changes below still run either way.
                if (codecSession.state != 8) {
                    if (!arrayList.isEmpty()) {
                        Log2.debug(codecSession.tag, "encoded data and input buffers are returned");
                    }
                    // A plain stop() is used when the input is not a CodecWrapper2, when early
                    // stop is disabled, or when the stop-after-surface-removal quirk is
                    // registered; codecStopped is left unset on this path.
                    if (!(codecSession.input instanceof CodecWrapper2) || codecSession.earlyStopDisabled || StoreInitializer.registry.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) != null) {
                        Log2.debug(codecSession.tag, "mMediaCodec.stop()");
                        codecSession.mediaCodec.stop();
                    } else if (codecSession.stopInsteadOfFlush) {
                        Log2.debug(codecSession.tag, "mMediaCodec.stop()");
                        codecSession.mediaCodec.stop();
                        codecSession.codecStopped = true;
                    } else {
                        Log2.debug(codecSession.tag, "mMediaCodec.flush()");
                        codecSession.mediaCodec.flush();
                        codecSession.codecStopped = true;
                    }
                }
                // The supplied runnable runs after the codec work and before any state change, so
                // it sees the session in its old state.
                runnable.run();
                // The state is read once here, and every branch below uses this saved value even
                // though setState(1) changes the live state.
                int state = codecSession.state;
                // In state 7 the session is released, and no reset, state change or restart
                // happens.
                if (state == 7) {
                    codecSession.releaseInternal();
                    return;
                }
                // A codec that was only stopped, with codecStopped still false, is reset before
                // the session returns to state 1.
                if (!codecSession.codecStopped) {
                    codecSession.reset();
                }
                codecSession.setState(1);
                // The saved state then picks the restart, for example 5 leads to setState(1) then
                // start(), 6 leads to setState(1), start(), pause(), and any other value stops at
                // state 1.
                if (state != 5 && state != 6) return;
                codecSession.start();
                if (state != 6) return;
                codecSession.pause();
                return;
            }
            case 2: {
                CodecCallbackRegistry codecCallbackRegistry = (CodecCallbackRegistry) this.target;
                CaptureRequest captureRequest = (CaptureRequest) this.argument;
                Executor executor = (Executor) this.extra;
                Map map = codecCallbackRegistry.observers;
                int taskKind = 8;
                // Both getClass() calls throw NullPointerException on a null request or executor
                // before anything is stored.
                captureRequest.getClass();
                executor.getClass();
                // Registering the executor under the request means a later put with the same
                // request replaces its executor rather than adding a second entry.
                map.put(captureRequest, executor);
                Event event = codecCallbackRegistry.currentState;
                // The new observer gets the current state at once on its own executor, without
                // waiting for the next change.
                executor.execute(new DispatchTask(taskKind, captureRequest, event));
                return;
            }
            case 3: {
                CodecWrapper codecWrapper = (CodecWrapper) this.argument;
                Executor executor = (Executor) this.extra;
                CodecOutputSink codecOutputSink = (CodecOutputSink) this.target;
                CodecSession codecSession = codecWrapper.session;
                // Nothing is posted when the codec session is in state 8.
                if (codecSession.state == 8) return;
                try {
                    Objects.requireNonNull(codecOutputSink);
                    // StopTask with the sink runs on the caller-supplied executor; if that
                    // executor rejects it, the rejection is logged as a warning and not rethrown.
                    executor.execute(new StopTask(codecOutputSink, 1));
                    return;
                }
                catch (RejectedExecutionException rejectedExecutionException) {
                    Log2.warn(codecSession.tag, "Unable to post to the supplied executor.", rejectedExecutionException);
                    return;
                }
            }
            case 4: {
                CameraTask cameraTask = (CameraTask) this.target;
                String string = (String) this.argument;
                CameraCallback cameraCallback = (CameraCallback) this.extra;
                // The holder value is cast to CameraState, so this task needs the holder to have
                // been filled before it runs.
                CameraState cameraState = (CameraState) cameraTask.holder.value;
                CameraSession codecConfig = cameraState.session;
                // The current id is stored even when no output is returned, so it changes on every
                // run of this task.
                cameraState.currentId = string;
                CameraOutput output = cameraCallback.getOutput();
                // Only a non-null output is stored under the callback's position, replacing any
                // earlier output at that position, and only then is the session config marked
                // dirty.
                if (output != null) {
                    CameraConfig config = codecConfig.config;
                    int position = cameraCallback.getPosition();
                    config.store.entries.put(position, output);
                    codecConfig.dirty = true;
                }
                // refresh() runs whether or not a new output was stored.
                codecConfig.refresh();
                return;
            }
            case 5: {
                Throwable error = (Throwable) this.extra;
                ResultForwarder forwarder = (ResultForwarder) this.target;
                List results = (List) this.argument;
                // A non-null error takes precedence, so the results list is never delivered
                // together with an error.
                if (error != null) {
                    forwarder.callback.onError(error);
                    return;
                }
                forwarder.callback.onResult(results);
                return;
            }
            case 6: {
                ArrayList arrayList = (ArrayList) this.target;
                androidx.lifecycle.f0_2 observer = (androidx.lifecycle.f0_2) this.extra;
                String string = (String) this.argument;
                try {
                    // Linear search for the first entry whose id equals the given string; if no
                    // entry matches, candidate ends as null.
                    int size = arrayList.size();
                    int index = 0;
                    Object candidate;
                    do {
                        if (index >= size) {
                            candidate = null;
                            break;
                        }
                        candidate = arrayList.get(index);
                        index++;
                    } while (!Strings.areEqual(((ChannelEntry) candidate).getId(), string));
                    ChannelEntry entry = (ChannelEntry) candidate;
                    // A missing entry or an entry with no state makes this a no-op.
                    if (entry != null) {
                        androidx.lifecycle.c0_2 liveState = entry.getState();
                        if (liveState == null) return;
                        liveState.i(observer);
                    }
                    return;
                }
                catch (IllegalArgumentException illegalArgumentException) {
                    return;
                }
            }
            case 7: {
                SurfaceViewHolder surfaceViewHolder = (SurfaceViewHolder) this.target;
                SurfaceRequest surfaceRequest = (SurfaceRequest) this.argument;
                FrameTask frameTask = (FrameTask) this.extra;
                SurfaceViewState surfaceViewState = surfaceViewHolder.surfaceState;
                // Any earlier request is closed first, so only the newest request is held from
                // here on.
                surfaceViewState.closePreviousRequest();
                // A request that arrives after invalidation is declined: the flag is cleared, the
                // request is told no surface will be provided, and its cancellation completer is
                // completed with null.
                if (surfaceViewState.requestInvalidated) {
                    surfaceViewState.requestInvalidated = false;
                    surfaceRequest.willNotProvideSurface();
                    surfaceRequest.cancellationCompleter.set(null);
                    return;
                }
                // Request, ready callback and target size are stored before tryToComplete(), which
                // reads them to decide whether a surface can be handed over now.
                surfaceViewState.surfaceRequest = surfaceRequest;
                surfaceViewState.onSurfaceReady = frameTask;
                Size size = surfaceRequest.resolution;
                surfaceViewState.targetSize = size;
                // surfaceAttached is cleared so the new request is not treated as already served
                // by an older surface.
                surfaceViewState.surfaceAttached = false;
                // If the current surface already fits, the request completes here; otherwise the
                // holder's fixed size is set to the requested resolution, for example 1920 by
                // 1080, so that a new surface is created.
                if (surfaceViewState.tryToComplete()) return;
                Log2.debug("SurfaceViewImpl", "Wait for new Surface creation.");
                surfaceViewState.owner.surfaceView.getHolder().setFixedSize(size.getWidth(), size.getHeight());
                return;
            }
            case 8: {
                EventTransport eventTransport = (EventTransport) this.target;
                TransportEvent transportEvent = (TransportEvent) this.argument;
                String transportid = transportEvent.backendName;
                EventResult result = (EventResult) this.extra;
                eventTransport.getClass();
                Logger log = EventTransport.LOGGER;
                try {
                    // The backend is looked up by the event's backend name; a missing name only
                    // logs a warning, and the event is dropped.
                    TransportBackend transportBackend = eventTransport.registry.get(transportid);
                    if (transportBackend == null) {
                        String message = "Transport backend '" + transportid + "' is not registered";
                        log.warning(message);
                        new IllegalArgumentException(message);
                    } else {
                        BackendRegistry backendRegistry = (BackendRegistry) transportBackend;
                        // The result is first decorated by the backend, and the scheduling task
                        // built from the transport, event and decorated result then runs through
                        // the transport's guard via runExclusive.
                        EventResult decorated = backendRegistry.decorate(result);
                        eventTransport.guard.runExclusive(new FrameTask(eventTransport, transportEvent, decorated, 3));
                    }
                }
                catch (Exception exception) {
                    log.warning("Error scheduling event " + exception.getMessage());
                }
                return;
            }
            case 9: {
                Map map = Collections.EMPTY_MAP;
                CaptureRunner captureRunner = (CaptureRunner) this.target;
                CaptureConfig captureConfig = (CaptureConfig) this.argument;
                CompleterFuture completerFuture = (CompleterFuture) this.extra;
                try {
                    // The renderer is initialised with the config on this thread, and the
                    // completer is resolved with null only after init returns.
                    captureRunner.renderer.init(captureConfig);
                    completerFuture.set(null);
                }
                catch (RuntimeException runtimeException) {
                    completerFuture.setException(runtimeException);
                }
                return;
            }
            case 10: {
                CaptureRunner captureRunner = (CaptureRunner) this.target;
                Runnable runnable = (Runnable) this.argument;
                Runnable runnable2 = (Runnable) this.extra;
                // A released runner takes the argument runnable; otherwise the extra runnable
                // runs, and exactly one of the two runs.
                if (captureRunner.released) {
                    runnable.run();
                    return;
                }
                runnable2.run();
                return;
            }
            case 11: {
                ((EntryProcessor) this.target).process((CameraFlags) this.argument, (Map.Entry) this.extra);
                return;
            }
            case 12: {
                Map map = Collections.EMPTY_MAP;
                PreviewPipeline previewPipeline = (PreviewPipeline) this.target;
                CaptureConfig captureConfig = (CaptureConfig) this.argument;
                CompleterFuture completerFuture = (CompleterFuture) this.extra;
                try {
                    // Same init-and-complete sequence as opcode 9, applied to the preview
                    // pipeline's renderer.
                    previewPipeline.renderer.init(captureConfig);
                    completerFuture.set(null);
                }
                catch (RuntimeException runtimeException) {
                    completerFuture.setException(runtimeException);
                }
                return;
            }
            case 13: {
                PreviewPipeline previewPipeline = (PreviewPipeline) this.target;
                Runnable runnable = (Runnable) this.argument;
                Runnable runnable3 = (Runnable) this.extra;
                // Same choice as opcode 10: the argument runnable runs when the pipeline is
                // released, and the extra runnable runs when it is not.
                if (previewPipeline.released) {
                    runnable.run();
                    return;
                }
                runnable3.run();
                return;
            }
            case 14: {
                StreamBinder streamBinder = (StreamBinder) this.target;
                EventSource eventSource = (EventSource) this.argument;
                SurfaceSource surfaceSource = (SurfaceSource) this.extra;
                StreamPipeline streamPipeline = streamBinder.pipeline;
                EventList eventList = eventSource.build();
                StreamSettings streamSettings = streamPipeline.tracker;
                RecorderConfig recorderConfig = streamPipeline.player;
                // The getClass() calls work as null checks on the config and settings.
                recorderConfig.getClass();
                streamSettings.getClass();
                // The source list is always replaced with a copy of the newly built list, even
                // when that list is empty.
                streamSettings.sources = EventBatch.copyOf(eventList);
                // first and latest are only updated for a non-empty list, so an empty build keeps
                // the previous first and latest sources.
                if (!eventList.isEmpty()) {
                    streamSettings.first = (SurfaceSource) eventList.get(0);
                    surfaceSource.getClass();
                    streamSettings.latest = surfaceSource;
                }
                // current is computed once from the config, sources, first source and period, and
                // kept on later runs until something else clears it.
                if (streamSettings.current == null) {
                    streamSettings.current = StreamSettings.find(recorderConfig, (EventBatch) streamSettings.sources, (SurfaceSource) streamSettings.first, (DataSpace) streamSettings.period);
                }
                // The settings are updated with the config's current timeline on every run.
                streamSettings.update(((ConfigReader) recorderConfig).currentTimeline());
                return;
            }
            case 15: {
                CameraControl cameraControl = (CameraControl) this.target;
                Executor executor = (Executor) this.argument;
                SurfaceListener surfaceListener = (SurfaceListener) this.extra;
                ListenerSet listenerSet = cameraControl.captureCallbacks;
                ((HashSet) listenerSet.listeners).add(surfaceListener);
                ((ArrayMap) listenerSet.executors).put(surfaceListener, executor);
                return;
            }
            case 16: {
                ScreenFlashTask screenFlashTask = (ScreenFlashTask) this.target;
                AtomicReference atomicReference = (AtomicReference) this.argument;
                CompleterFuture completerFuture = (CompleterFuture) this.extra;
                Log2.debug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi");
                // The screen-flash UI is applied with a deadline of the current time plus 3000 ms,
                // and the listener is read from the atomic reference at the moment of the call.
                screenFlashTask.screenFlash.apply(System.currentTimeMillis() + 3000L, (FlashListener) atomicReference.get());
                // The completer is resolved as soon as apply() returns; it does not wait for the
                // listener.
                completerFuture.set(null);
                return;
            }
            case 17: {
                FocusController focusController = (FocusController) this.target;
                CompleterFuture completerFuture = (CompleterFuture) this.argument;
                CaptureBatch captureBatch = (CaptureBatch) this.extra;
                // An inactive controller fails the request at once, before any region is computed
                // or any earlier request is cancelled.
                if (!focusController.active) {
                    completerFuture.setException(new CameraException("Camera is not active."));
                    return;
                }
                // The crop region in sensor coordinates is the area the metering points are mapped
                // into.
                Rect rect = focusController.control.zoomControl.zoomImpl.getCropSensorRegion();
                Rational aspectRatio;
                // The preview aspect ratio is used when known; otherwise the crop region's own
                // ratio serves, for example a 4000 by 3000 crop gives 4/3.
                if (focusController.previewAspectRatio != null) {
                    aspectRatio = focusController.previewAspectRatio;
                } else {
                    Rect cropRect = focusController.control.zoomControl.zoomImpl.getCropSensorRegion();
                    aspectRatio = new Rational(cropRect.width(), cropRect.height());
                }
                // A missing maximum region count is treated as 0, which is passed as the limit for
                // that metering kind.
                Integer maxAfRegions = (Integer) focusController.control.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                List afRectList = focusController.toMeteringRectangles(captureBatch.afPoints, maxAfRegions == null ? 0 : maxAfRegions.intValue(), aspectRatio, rect, 1);
                Integer maxAeRegions = (Integer) focusController.control.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                List aeRectList = focusController.toMeteringRectangles(captureBatch.aePoints, maxAeRegions == null ? 0 : maxAeRegions.intValue(), aspectRatio, rect, 2);
                Integer maxAwbRegions = (Integer) focusController.control.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
                List awbRectList = focusController.toMeteringRectangles(captureBatch.awbPoints, maxAwbRegions == null ? 0 : maxAwbRegions.intValue(), aspectRatio, rect, 4);
                // The request fails only when all three lists are empty; one non-empty list is
                // enough to go on.
                if (afRectList.isEmpty() && aeRectList.isEmpty() && awbRectList.isEmpty()) {
                    completerFuture.setException(new IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."));
                    return;
                }
                // A pending start request is failed with a cancellation error and cleared, so each
                // caller's future ends before the new one takes its place.
                focusController.control.removeListener(focusController.sessionListener);
                if (focusController.focusCompleter != null) {
                    CameraException cameraException = new CameraException("Cancelled by another startFocusAndMetering()");
                    CompleterFuture canceledFuture = focusController.focusCompleter;
                    canceledFuture.setException(cameraException);
                    focusController.focusCompleter = null;
                }
                // A pending cancel request is failed the same way, so only the new request is left
                // waiting.
                focusController.control.removeListener(focusController.cancelListener);
                if (focusController.cancelCompleter != null) {
                    CameraException cameraException = new CameraException("Cancelled by another startFocusAndMetering()");
                    CompleterFuture canceledFuture = focusController.cancelCompleter;
                    canceledFuture.setException(cameraException);
                    focusController.cancelCompleter = null;
                }
                // An auto-cancel scheduled by an earlier request is cancelled so it cannot end the
                // new one.
                if (focusController.autoCancelHandle != null) {
                    focusController.autoCancelHandle.cancel(true);
                    focusController.autoCancelHandle = null;
                }
                // The new completer is stored before the session is updated, so callbacks and
                // scheduled tasks from here on resolve this caller's future.
                focusController.focusCompleter = completerFuture;
                MeteringRectangle[] emptyRectangles = FocusController.EMPTY_RECTANGLES;
                // Each list becomes an array; an empty list yields the shared empty array.
                MeteringRectangle[] afRegions = (MeteringRectangle[]) afRectList.toArray(emptyRectangles);
                MeteringRectangle[] aeRegions = (MeteringRectangle[]) aeRectList.toArray(emptyRectangles);
                MeteringRectangle[] awbRegions = (MeteringRectangle[]) awbRectList.toArray(emptyRectangles);
                ScheduledExecutor scheduledexecutor = focusController.scheduler;
                CameraControl control = focusController.control;
                control.removeListener(focusController.sessionListener);
                if (focusController.autoCancelHandle != null) {
                    focusController.autoCancelHandle.cancel(true);
                    focusController.autoCancelHandle = null;
                }
                if (focusController.timeoutHandle != null) {
                    focusController.timeoutHandle.cancel(true);
                    focusController.timeoutHandle = null;
                }
                // The three region arrays are stored on the controller before
                // updateSessionConfig() is called below.
                focusController.afRects = afRegions;
                focusController.aeRects = aeRegions;
                focusController.awbRects = awbRegions;
                long sessionUpdateId = 0L;
                // With AF regions, focus is marked requested and not yet complete, and an AF
                // trigger follows the session update; without AF regions, focus counts as complete
                // but not successful, and no trigger is sent.
                if (focusController.afRects.length > 0) {
                    focusController.focusRequested = true;
                    focusController.focusCompleted = false;
                    focusController.focusSucceeded = false;
                    // The id returned by the session update is passed to the metering callback so
                    // it can relate capture results to this update.
                    sessionUpdateId = control.updateSessionConfig();
                    focusController.triggerAf(true);
                } else {
                    focusController.focusRequested = false;
                    focusController.focusCompleted = true;
                    focusController.focusSucceeded = false;
                    sessionUpdateId = control.updateSessionConfig();
                }
                // The result state is reset to 0 before the new metering callback is attached.
                focusController.resultState = 0;
                // autoFocusMode is true only when getSupportedAfMode(1) returns 1.
                boolean autoFocusMode = control.getSupportedAfMode(1) == 1;
                MeteringCallback meteringCallback = new MeteringCallback(focusController, autoFocusMode, sessionUpdateId);
                control.addListener(focusController.sessionListener = meteringCallback);
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                long timeoutMs = 5000L;
                // Both scheduled tasks carry the incremented sequence number of this request, and
                // the timeout task fires after 5000 ms.
                long sequence = ++focusController.focusSequence;
                focusController.timeoutHandle = scheduledexecutor.schedule(new MeteringTask(3, sequence, focusController), timeoutMs, timeUnit);
                long autoCancelMs = captureBatch.autoCancelDurationMs;
                // An auto-cancel duration of 0 or less schedules no auto-cancel task; a positive
                // duration, for example 3000 ms, schedules one.
                if (autoCancelMs <= 0L) return;
                focusController.autoCancelHandle = scheduledexecutor.schedule(new MeteringTask(1, sequence, focusController), autoCancelMs, timeUnit);
                return;
            }
            case 18: {
                SessionCallback sessionCallback = (SessionCallback) this.target;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) this.argument;
                Surface surface = (Surface) this.extra;
                // Forwards the surface-prepared event for this session and surface to the wrapped
                // delegate on the current thread.
                sessionCallback.delegate.onSurfacePrepared(cameraCaptureSession, surface);
                return;
            }
            case 19: {
                AudioTrack audioTrack = (AudioTrack) this.target;
                Handler handler = (Handler) this.argument;
                ReleaseListener releaseListener = (ReleaseListener) this.extra;
                try {
                    // flush() then release() frees the track; the finally block runs even if
                    // either call throws.
                    audioTrack.flush();
                    audioTrack.release();
                }
                finally {
                    // The release listener is posted only while the handler's looper thread is
                    // still alive.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new HandlerTask(10, releaseListener));
                    }
                    // The pending count is changed under the shared lock, so concurrent releases
                    // cannot skip the shutdown or shut the executor down twice.
                    synchronized (AudioThreadPool.LOCK) {
                        // The shared release executor is shut down once no release is pending
                        if (--AudioThreadPool.pendingReleases == 0) {
                            ExecutorService executorService = AudioThreadPool.releaseExecutor;
                            executorService.getClass();
                            executorService.shutdown();
                            AudioThreadPool.releaseExecutor = null;
                        }
                    }
                }
                return;
            }
            case 20: {
                RequestListener requestListener = (RequestListener) this.argument;
                RequestMonitor monitor = (RequestMonitor) this.extra;
                MediaLog store = (MediaLog) this.target;
                // Logs the finished listener, then removes the monitor from the store's pending
                // list; if the monitor is absent, remove() leaves the list as it is.
                Log.d("RequestMonitor", "RequestListener " + requestListener + " done " + store);
                ((List) store.pendingRequests).remove(monitor);
                return;
            }
            case 21: {
                VideoSession videoSession = (VideoSession) this.target;
                SurfaceRequest surfaceRequest = (SurfaceRequest) this.argument;
                FrameRequest frameRequest = (FrameRequest) this.extra;
                ignore: {
                    // An already-serviced request skips configuration, and control goes to the
                    // ignore log at the end of this case.
                    if (!surfaceRequest.isServiced()) {
                        EncoderState videoEncoderSession = videoSession.recorder.encoderSession;
                        // Encoder states with ordinal 0, 2 or 4 always lead to a new encoder
                        // session; 1 and 3 are checked for a repeat request; any other ordinal
                        // reports an unhandled state and returns.
                        int stateIndex = CodecStateMapper.ordinal(videoEncoderSession.state);
                        configure: {
                            if (stateIndex != 0) {
                                if (stateIndex != 1) {
                                    if (stateIndex == 2) {
                                        break configure;
                                    }
                                    if (stateIndex != 3) {
                                        if (stateIndex == 4) {
                                            break configure;
                                        }
                                        Logger2.fail("State ", BuilderUtil.stateName(videoEncoderSession.state), " is not handled");
                                        return;
                                    }
                                }
                                // A request that is already configured is not configured again
                                if ((SurfaceRequest) videoEncoderSession.surfaceRequest == surfaceRequest && !videoSession.recorder.hasActiveRecording()) {
                                    break ignore;
                                }
                            }
                        }
                        RecorderSession recorderSession = videoSession.recorder;
                        // Each configuration builds a new encoder session on the recorder's
                        // factory and executors; the previous session stays where it is until it
                        // is replaced below.
                        EncoderState videoEncoderSession2 = new EncoderState(recorderSession.encoderFactory, recorderSession.sequentialExecutor, recorderSession.executor);
                        EncoderProfile profile = (EncoderProfile) RecorderSession.getValue(videoSession.recorder.mediaSpec);
                        CaptureConfig sessionConfig = surfaceRequest.dynamicRange;
                        // Encoder info is resolved from the media profile, the recorder
                        // capabilities and the request's dynamic range.
                        EncoderResult encoderInfo = EncoderFactory.resolve(profile, videoSession.recorder.capabilities, sessionConfig);
                        SurfaceConfig videoSpec = profile.videoSpec;
                        Size size = surfaceRequest.resolution;
                        Range range = surfaceRequest.expectedFrameRate;
                        EncoderSpec encoderSpec = encoderInfo.encoderSpec;
                        // An encoder spec in the resolved info selects the EncoderWithSurface
                        // path; otherwise EncoderCreator builds the settings from the mime type,
                        // request, video spec, size, dynamic range and frame rate.
                        EncoderSettings mediaDataSpaceOutcome = (EncoderSettings) (encoderSpec != null
                                ? new EncoderWithSurface(encoderInfo.mimeType, frameRequest, videoSpec, size, encoderSpec, sessionConfig, range, 1)
                                : new EncoderCreator(encoderInfo.mimeType, frameRequest, videoSpec, size, sessionConfig, range)).get();
                        boolean fixDataSpace = videoSession.recorder.fixDefaultDataSpace;
                        // The settings are rebuilt only when their data space is UNSPECIFIED, the
                        // recorder's fix flag is set and the default-data-space quirk is
                        // registered.
                        if (mediaDataSpaceOutcome.dataSpace == DataSpaceMode.UNSPECIFIED) {
                            MediaCodecDefaultDataSpaceQuirk quirk = (MediaCodecDefaultDataSpaceQuirk) StoreInitializer.registry.get(MediaCodecDefaultDataSpaceQuirk.class);
                            if (fixDataSpace && quirk != null) {
                                DataSpaceMode fallback = DataSpaceMode.FALLBACK;
                                // Every field is copied unchanged except dataSpace, which is
                                // replaced with FALLBACK before build().
                                SafeRunnable safeRunnable = new SafeRunnable();
                                safeRunnable.mimeType = mediaDataSpaceOutcome.mimeType;
                                safeRunnable.profile = mediaDataSpaceOutcome.profile;
                                safeRunnable.inputTimebase = mediaDataSpaceOutcome.inputTimebase;
                                safeRunnable.resolution = mediaDataSpaceOutcome.resolution;
                                safeRunnable.colorFormat = mediaDataSpaceOutcome.colorFormat;
                                safeRunnable.dataSpace = mediaDataSpaceOutcome.dataSpace;
                                safeRunnable.frameRate = mediaDataSpaceOutcome.frameRate;
                                safeRunnable.captureFrameRate = mediaDataSpaceOutcome.captureFrameRate;
                                safeRunnable.iFrameInterval = mediaDataSpaceOutcome.iFrameInterval;
                                safeRunnable.bitrate = mediaDataSpaceOutcome.bitrate;
                                safeRunnable.dataSpace = fallback;
                                mediaDataSpaceOutcome = safeRunnable.build();
                            }
                        }
                        // The recorder keeps these settings whether or not the encoder session
                        // configures successfully.
                        videoSession.recorder.encoderSettings = mediaDataSpaceOutcome;
                        RequestMonitor configureFuture;
                        // A new session must still be in its first state; otherwise configuration
                        // returns an already-failed future instead of throwing.
                        if (CodecStateMapper.ordinal(videoEncoderSession2.state) != 0) {
                            IllegalStateException exception = new IllegalStateException("configure() shouldn't be called in "
                                    .concat(BuilderUtil.stateName(videoEncoderSession2.state)));
                            configureFuture = new FailedFuture(1, exception);
                        } else {
                            // The new session moves to state 2 and records its surface request
                            // before its futures are made.
                            videoEncoderSession2.state = 2;
                            videoEncoderSession2.surfaceRequest = surfaceRequest;
                            Log2.debug("VideoEncoderSession", "Create VideoEncoderSession: " + videoEncoderSession2);
                            // The completer and future are linked to each other before the
                            // completer is stored; if storing it throws, the future is failed so
                            // that waiters are not left hanging.
                            CompleterFuture releasedCompleter = new CompleterFuture();
                            releasedCompleter.cancellationResult = new PendingResult();
                            CompleterBackedFuture releasedFuture = new CompleterBackedFuture(releasedCompleter);
                            releasedCompleter.future = releasedFuture;
                            releasedCompleter.tag = CodecStateMapper.class;
                            try {
                                videoEncoderSession2.releasedCompleter = releasedCompleter;
                                releasedCompleter.tag = "ReleasedFuture " + videoEncoderSession2;
                            } catch (Exception exception) {
                                releasedFuture.fail(exception);
                            }
                            videoEncoderSession2.releasedFuture = releasedFuture;
                            // The ready-to-release future is built the same way, with its own
                            // completer and tag.
                            CompleterFuture readyCompleter = new CompleterFuture();
                            readyCompleter.cancellationResult = new PendingResult();
                            CompleterBackedFuture readyFuture = new CompleterBackedFuture(readyCompleter);
                            readyCompleter.future = readyFuture;
                            readyCompleter.tag = CodecStateMapper.class;
                            try {
                                videoEncoderSession2.readyToReleaseCompleter = readyCompleter;
                                readyCompleter.tag = "ReadyToReleaseFuture " + videoEncoderSession2;
                            } catch (Exception exception) {
                                readyFuture.fail(exception);
                            }
                            videoEncoderSession2.readyToReleaseFuture = readyFuture;
                            // Configuration runs through a FrameTask with the session, request and
                            // settings, and its result is observed on the session's executor.
                            CompleterBackedFuture configuredFuture = MathUtils.getFuture(new FrameTask(videoEncoderSession2, surfaceRequest, mediaDataSpaceOutcome, 10));
                            FutureCombiner.addCallback(configuredFuture, new ListenerWrapper(27, videoEncoderSession2), (Executor) videoEncoderSession2.executor);
                            // Callers get a non-cancelling view, so cancelling it does not cancel
                            // the configuration underneath.
                            configureFuture = FutureCombiner.nonCancelling(configuredFuture);
                        }
                        RecorderSession recorder = videoSession.recorder;
                        // The new session replaces the recorder's current one before the
                        // completion callback is attached on the recorder's sequential executor.
                        recorder.encoderSession = videoEncoderSession2;
                        FutureCombiner.addCallback(configureFuture, new AudioCallback(16, videoSession, videoEncoderSession2, false), recorder.sequentialExecutor);
                        return;
                    }
                }
                // Reached for a serviced request or for a repeat request on a state 1 or 3 session
                // with no active recording, and logs why the request was ignored.
                Log2.note("Recorder", "Ignore the SurfaceRequest " + surfaceRequest + " isServiced: " + surfaceRequest.isServiced() + " VideoEncoderSession: " + videoSession.recorder.encoderSession + " has been configured with a persistent in-progress recording.");
                return;
            }
            case 22: {
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.target;
                SurfaceUpdate surfaceUpdate = (SurfaceUpdater) this.argument;
                SurfaceCallback surfaceCallback = (SurfaceCallback) this.extra;
                // Fails unless called on the main thread, before any state is touched.
                MathUtils.checkState("Surface update cancellation should only occur on main thread.", ThreadChecker.isMainThread());
                // The flag is set before the callback is removed, so code that reads it sees the
                // update as cancelled.
                atomicBoolean.set(true);
                ((ArrayList) surfaceUpdate.surfaceHolder.callbacks).remove(surfaceCallback);
                // The callback is removed from both the holder's callback list and the updater's
                // listeners, so neither one calls it again.
                surfaceUpdate.listeners.remove(surfaceCallback);
                return;
            }
            case 23: {
                AudioSource audioSource = (AudioSource) this.target;
                Executor executor = (Executor) this.argument;
                AudioCallback audioCallback = (AudioCallback) this.extra;
                // Ordinals 1 and 2 raise an assertion because the source has started; ordinal 0
                // stores the executor and callback; other ordinals leave the source unchanged.
                switch (CodecStateMapper.ordinal(audioSource.state)) {
                    case 1:
                    case 2: {
                        CollectionFactory.throwAssertion("The audio recording callback must be registered before the audio source is started.");
                        break;
                    }
                    case 0: {
                        audioSource.callbackExecutor = executor;
                        audioSource.callback = audioCallback;
                    }
                }
                return;
            }
            case 24: {
                AudioStream audioStream = (AudioStream) this.target;
                AudioConfig config = (AudioConfig) this.argument;
                AudioCallbackHolder callback = (AudioCallbackHolder) this.extra;
                AudioStreamState audioStreamState = audioStream.streamState;
                // Setting a callback on a started stream fails here, and checkNotReleased()
                // rejects a released stream, both before anything is stored.
                MathUtils.checkState("AudioStream can not be started when setCallback.", !audioStreamState.started.get());
                audioStreamState.checkNotReleased();
                audioStreamState.audioCallback = config;
                audioStreamState.callbackExecutor = callback;
                // Below API 29 only the config and executor are stored, and no recording callback
                // is registered.
                if (Build.VERSION.SDK_INT < 29) return;
                AudioRecordingCallback audioRecordingCallback = audioStreamState.recordingCallback;
                // An existing recording callback is unregistered first, so the record never holds
                // it twice.
                if (audioRecordingCallback != null) {
                    AudioStreamCompat.unregisterRecordingCallback(audioStreamState.audioRecord, audioRecordingCallback);
                }
                // The recording callback object is created on the first call and reused
                // afterwards, then registered on the new executor.
                if (audioStreamState.recordingCallback == null) {
                    audioStreamState.recordingCallback = new AudioRecordingCallback(audioStreamState);
                }
                AudioStreamCompat.registerRecordingCallback(audioStreamState.audioRecord, callback, audioStreamState.recordingCallback);
                return;
            }
            case 25: {
                MainActivity mainActivity = (MainActivity) this.target;
                BridgeListener bridgeListener = (BridgeListener) this.argument;
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.extra;
                // Nothing is sent once the activity is closed.
                if (mainActivity.closed) return;
                bridgeListener.send(linkedHashMap);
                return;
            }
            case 26: {
                MainActivity mainActivity = (MainActivity) this.target;
                ResultCallback resultCallback = (ResultCallback) this.argument;
                Object value = this.extra;
                // The result is dropped once the activity is closed, so the callback is not
                // answered after close.
                if (mainActivity.closed) return;
                resultCallback.success(value);
                return;
            }
            case 27: {
                PoseVideoHandler poseVideoHandler = (PoseVideoHandler) this.target;
                String label = (String) this.argument;
                ResultCallback result = (ResultCallback) this.extra;
                Object outcome;
                try {
                    // Any Throwable from the probe becomes a failure value, so this branch never
                    // throws and the callback is always posted.
                    outcome = PoseVideoHandler.probe(label);
                    Object wrapped = outcome;
                    outcome = wrapped;
                }
                catch (Throwable throwable) {
                    outcome = CodecStateMapper.createFailure(throwable);
                }
                // A failure is logged with its exception and leaves the map null; on success the
                // probe's value is cast to Map.
                Throwable throwable = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (throwable != null) {
                    Log.w("ArcheryPose", "Probe failed", throwable);
                }
                Map map = (Map) (outcome instanceof Result.Failure ? null : outcome);
                // The callback and the map, which may be null, are posted to the main handler, and
                // the callback is answered there.
                poseVideoHandler.mainHandler.post(new MessageEvent(8, result, map));
                return;
            }
            case 28: {
                PoseVideoHandler poseVideoHandler = (PoseVideoHandler) this.target;
                ResultCallback resultCallback = (ResultCallback) this.argument;
                byte[] bytes = (byte[]) this.extra;
                // Once the handler is disposed the bytes are dropped, and the callback is not
                // answered.
                if (poseVideoHandler.disposed) return;
                resultCallback.success(bytes);
                return;
            }
            default: {
                ((PoseRecorder) this.target).reportResult((RecognitionSession) this.argument, null, (RejectedExecutionException) this.extra);
                return;
            }
        }
    }


}
