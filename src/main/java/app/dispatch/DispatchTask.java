/*
 * Runs one small action per instance, chosen by an integer opcode, on two untyped operands that
 * each case casts to the types it expects. The actions cover job-queue bookkeeping, scheduler
 * accounting, forwarding of codec callbacks, delivery of camera capture results, observer and
 * registry removal, surface termination checks, and reading and writing RTSP messages. Several
 * cases build another DispatchTask or a CaptureTask and post it to an executor, so one event can
 * cross threads before it reaches a callback: 18 posts 22, 20 posts 23, and 10 posts 11. The
 * caller must pair each opcode with objects of the right types, because a mismatch only surfaces
 * as a ClassCastException inside run(). Any opcode outside 0 to 28 falls to the default case,
 * which expects a map entry and a result dispatch.
 */
package app.dispatch;

import app.binding.LifecycleBinder;
import app.binding.ObserverPair;
import app.camera.CameraRegistry;
import app.camera.CaptureRequest;
import app.camera.ChannelEntry;
import app.camera.DeferrableSurface;
import app.camera.FutureListenerHolder;
import app.camera.ObserverHolder;
import app.camera.ObserverHost;
import app.camera.ResultDispatch;
import app.capture.DeferredCall;
import app.checks.MathUtils;
import app.collect.EventBatch;
import app.collect.EventList;
import app.collect.EventSource;
import app.collect.HeaderMap;
import app.collect.ImmutableListFactory;
import app.collect.TrackInfo;
import app.common.RtspConstants;
import app.concurrent.CompleterFuture;
import app.datastore.MultiMapBuilder;
import app.events.Event;
import app.imagecapture.CaptureController;
import app.imagecapture.CaptureRegistry;
import app.imagecapture.CaptureSession;
import app.imagecapture.CaptureState;
import app.imagecapture.CaptureTask;
import app.labels.FieldHashes;
import app.logging.Log2;
import app.parser.RtspParseException;
import app.quirk.CollectionFactory;
import app.rtsp.CameraConfig;
import app.rtsp.KeepAliveTask;
import app.rtsp.RtpInfoParser;
import app.rtsp.RtspBody;
import app.rtsp.RtspHeaders;
import app.rtsp.RtspListener;
import app.rtsp.RtspMessages;
import app.rtsp.RtspRange;
import app.rtsp.RtspRequestTask;
import app.rtsp.RtspSourceUri;
import app.rtsp.RtspTransportMessage;
import app.rtsp.RtspWriter;
import app.rtsp.SessionInfo;
import app.state.CodecStateMapper;
import app.status.Logger2;
import app.strings.TemplateFormatter;
import app.task.CodecCallbackRegistry;
import app.task.CodecOutputBuffer;
import app.task.CodecOutputSink;
import app.task.CodecSession;
import app.task.CodecWrapper;
import app.task.ListenerSet;
import app.task.SurfaceSink;
import app.task.TimeLapseConfig;
import app.threads.ThreadChecker;
import app.verify.Assertions;
import app.work.RtspTask;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.SparseArray;
import android.view.Surface;

import androidx.camera.core.ImageCaptureException;
import androidx.lifecycle.f0_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opencv.CapturedFrame;

import util.CaptureCallback;
import util.ImageProxy;

// Runs one of several small actions, selected by the opcode, on the target and argument.
public final class DispatchTask implements Runnable {
    /**
     * Selects the case in run() and so fixes the runtime types that target and argument must have.
     */
    public final int opcode;
    /**
     * Both operands are stored untyped and are read only by casting inside run() or the private
     * helpers.
     */
    public final Object target;
    public final Object argument;

    /**
     * General constructor for every opcode that has no dedicated constructor below.
     */
    public DispatchTask(int opcode, Object target, Object argument) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Sets up opcode 15, which writes the bytes to the writer's output stream when run and reports
     * a failed write to the writer's client.
     */
    public DispatchTask(RtspWriter writer, byte[] bytes, List list) {
        this.opcode = 15;
        this.target = writer;
        this.argument = bytes;
    }

    /**
     * Puts the job in target and the queue in argument, which is the reverse of the parameter
     * order; case 1 in run() reads them back the same way.
     */
    public DispatchTask(JobQueue queue, PipelineJob job) {
        this.opcode = 1;
        this.argument = queue;
        this.target = job;
    }

    /**
     * Opcode 21: drops one capture state from the registry's set of states.
     */
    private final void removeCaptureResult() {
        CaptureRegistry registry = (CaptureRegistry) this.target;
        CaptureState state = (CaptureState) this.argument;
        registry.states.remove(state);
    }

    /**
     * Opcode 27: passes the holder future's value to the request's onResult, and routes an
     * ExecutionException or InterruptedException to onError instead.
     */
    private final void deliverExecutionError() {
        FutureListenerHolder holder = (FutureListenerHolder) this.target;
        CaptureRequest request = (CaptureRequest) this.argument;
        try {
            // Makes the checked exceptions caught below legal here.
            if (false) {
                throw (ExecutionException) null;
            }
            if (false) {
                throw (InterruptedException) null;
            }
            request.onResult(holder.future.value);
        } catch (ExecutionException | InterruptedException e) {
            request.onError(e);
        }
    }

    /**
     * Opcode 24: unregisters the observer from the registry of the host's lifecycle owner.
     */
    private final void removeLifecycleObserver() {
        ObserverHost host = (ObserverHost) this.target;
        f0_2 observer = (f0_2) this.argument;
        host.getLifecycleOwner().getObserverRegistry().i(observer);
    }

    /**
     * Opcode 25: removes one observer holder from the channel entry's holder collection.
     */
    private final void removeObserverHolder() {
        ChannelEntry entry = (ChannelEntry) this.target;
        ObserverHolder holder = (ObserverHolder) this.argument;
        entry.getHolders().remove(holder);
    }

    /**
     * Once the capture has completed, hands the capture error to the controller's executor as
     * opcode 23; does nothing once the state is closed.
     */
    private final void notifyCaptureError() {
        CaptureSession session = (CaptureSession) this.target;
        ImageCaptureException exception = (ImageCaptureException) this.argument;
        CaptureState state = session.state;
        // The thread check runs first, so the closed test and finish() execute on the thread the
        // checker expects.
        ThreadChecker.checkThread();
        // A closed state means the capture has already been ended, so the error is dropped without
        // any callback.
        if (state.closed) {
            return;
        }
        // Precondition: the pending future must be done, which means the image step came first;
        // otherwise checkArgument rejects the call with the quoted message.
        MathUtils.checkArgument("onImageCaptured() must be called before onFinalResult()", state.pending.future.isDone());
        // finish() runs on the checked thread before the hand-off, and the error then reaches the
        // user callback through opcode 23 on the controller's executor.
        state.finish();
        ThreadChecker.checkThread();
        CaptureController controller = state.controller;
        controller.executor.execute(new DispatchTask(23, controller, exception));
    }

    /**
     * Opcode 22: hands the frame to the controller's callback; requireNonNull makes a missing
     * callback or frame throw NullPointerException rather than silently drop the result.
     */
    private final void notifyCallbackSuccess() {
        CaptureController controller = (CaptureController) this.target;
        CapturedFrame frame = (CapturedFrame) this.argument;
        CaptureCallback callback = controller.callback;
        Objects.requireNonNull(callback);
        Objects.requireNonNull(frame);
        callback.onFrame(frame);
    }

    /**
     * Opcode 17: follows the same checks as the other capture notifications but carries an
     * ImageProxy.
     */
    private final void finalizeCapture() {
        CaptureSession session = (CaptureSession) this.target;
        ImageProxy proxy = (ImageProxy) this.argument;
        CaptureState state = session.state;
        ThreadChecker.checkThread();
        // On a closed state the proxy is closed here, because this path passes it to no later
        // step.
        if (state.closed) {
            proxy.close();
            return;
        }
        MathUtils.checkArgument("onImageCaptured() must be called before onFinalResult()", state.pending.future.isDone());
        state.finish();
        CaptureController controller = state.controller;
        // Mode 0 of CaptureTask takes ownership of the proxy on the controller's executor.
        controller.executor.execute(new CaptureTask(controller, proxy, 0));
    }

    /**
     * Opcode 18: after the closed check and the done-future precondition, finishes the state and
     * posts the frame as opcode 22.
     */
    private final void notifyImageCaptured() {
        CaptureSession session = (CaptureSession) this.target;
        CapturedFrame frame = (CapturedFrame) this.argument;
        CaptureState state = session.state;
        ThreadChecker.checkThread();
        if (state.closed) {
            return;
        }
        MathUtils.checkArgument("onImageCaptured() must be called before onFinalResult()", state.pending.future.isDone());
        state.finish();
        CaptureController controller = state.controller;
        controller.executor.execute(new DispatchTask(22, controller, frame));
    }

    /**
     * Opcode 19: skips only a closed state and, unlike 17, 18 and 20, neither checks the pending
     * future nor calls finish() before posting the bitmap as CaptureTask mode 1.
     */
    private final void notifyBitmapCaptured() {
        CaptureSession session = (CaptureSession) this.target;
        Bitmap bitmap = (Bitmap) this.argument;
        CaptureState state = session.state;
        ThreadChecker.checkThread();
        if (state.closed) {
            return;
        }
        CaptureController controller = state.controller;
        controller.executor.execute(new CaptureTask(controller, bitmap, 1));
    }

    /**
     * Opcode 26: unregisters a host from the camera registry and tears down the shared callback
     * once no host remains.
     */
    private final void removeCameraRegistration() {
        CameraRegistry registry = (CameraRegistry) this.target;
        ObserverHost host = (ObserverHost) this.argument;
        // The removal, the emptiness test and the teardown all run under registry.lock, so another
        // thread cannot add a host between them.
        synchronized (registry.lock) {
            registry.hosts.remove(host);
            if (registry.hosts.isEmpty()) {
                // getClass() serves as a null check: with no pending callback, this throws
                // NullPointerException before clear() is reached.
                registry.pendingCallback.getClass();
                // Clearing with null and then dropping both references leaves the registry with no
                // callback and no active session until a new registration sets them.
                registry.pendingCallback.clear(null);
                registry.pendingCallback = null;
                registry.activeSession = null;
            }
        }
    }

    /**
     * With no callback set, throws an illegal-state error instead of dropping the capture error.
     */
    private final void notifyCallbackError() {
        CaptureController controller = (CaptureController) this.target;
        ImageCaptureException exception = (ImageCaptureException) this.argument;
        CaptureCallback callback = controller.callback;
        if (callback != null) {
            callback.onError(exception);
        } else {
            CollectionFactory.throwIllegalState("One and only one callback is allowed.");
        }
    }

    /**
     * Opcode 28: blocks until the surface's termination future completes, then logs the
     * termination with the decremented use counter and the current id counter.
     */
    private final void handleSurfaceTermination() {
        DeferrableSurface surface = (DeferrableSurface) this.target;
        String stackTrace = (String) this.argument;
        try {
            surface.terminationFuture.get();
            surface.logSurfaceEvent("Surface terminated", DeferrableSurface.useCounter.decrementAndGet(), DeferrableSurface.idCounter.get());
        } catch (Exception e) {
            // The argument is a stack trace string captured by the caller, and it is logged to
            // show where the surface came from.
            Log2.warn("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace);
            // closed and useCount are read under the surface lock so the error message reports one
            // consistent snapshot; the thrown IllegalArgumentException keeps the original failure
            // as its cause.
            synchronized (surface.lock) {
                Object[] args = new Object[3];
                Boolean closed = surface.closed;
                int useCount = surface.useCount;
                args[0] = surface;
                args[1] = closed;
                args[2] = useCount;
                String message = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", args);
                throw new IllegalArgumentException(message, e);
            }
        }
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            // Case 0: runs the result's prepare step, then stores the result on the job, then runs
            // completion, so completion already sees job.result set.
            case 0: {
                PipelineJob job = (PipelineJob) this.target;
                JobResult result = (JobResult) this.argument;
                // getClass() throws NullPointerException on a null job before any step runs.
                job.getClass();
                result.prepare.run();
                job.result = result;
                job.completion.run();
                return;
            }
            // Case 1: moves a job from pending to active under the queue's monitor and dispatches
            // it along with every job that was already active.
            case 1: {
                JobQueue queue = (JobQueue) this.argument;
                PipelineJob job = (PipelineJob) this.target;
                synchronized (queue) {
                    // A released queue ignores the job and leaves it in the pending set.
                    if (queue.released) {
                        return;
                    }
                    // The snapshot is taken before this job is added, so the loop below
                    // re-dispatches only the jobs that were active before and never this one a
                    // second time.
                    HashSet set = new HashSet(queue.activeJobs);
                    queue.pendingJobs.remove(job);
                    queue.activeJobs.add(job);
                    JobResult result = job.result;
                    MultiMapBuilder builder;
                    // The key mapping is removed unless the result holds a callback that reports
                    // active; with no result, the key is null and nothing is removed, and with a
                    // result but no holder, the key is removed.
                    if (result == null || (builder = result.holder) == null || !((ExecutionCallback) builder.value).isActive()) {
                        JobResult result2 = job.result;
                        Object key = result2 != null ? result2.getKey() : null;
                        if (key != null) {
                            HashMap hashMap = queue.keyedJobs;
                            JobResult result3 = job.result;
                            hashMap.remove(result3 != null ? result3.getKey() : null);
                        }
                    }
                    // This job is dispatched first and then each previously active job.
                    queue.dispatchJob(job);
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        queue.dispatchJob((PipelineJob) iterator.next());
                    }
                    return;
                }
            }
            // Case 2: runs the task and then decrements the scheduler's active count and reports
            // the callback.
            case 2: {
                Runnable task = (Runnable) this.target;
                ExecutionCallback callback = (ExecutionCallback) this.argument;
                HashMap queues = Scheduler.queues;
                try {
                    task.run();
                    return;
                } finally {
                    synchronized (Scheduler.LOCK) {
                        Scheduler.activeCount--;
                        Scheduler.onTaskFinished(callback);
                    }
                }
            }
            // Case 3: wraps the codec wrapper in a SafeRunnable with mode 3 and posts it; a null
            // wrapper throws NullPointerException before anything is posted.
            case 3: {
                Executor executor = (Executor) this.target;
                CodecWrapper task = (CodecWrapper) this.argument;
                Objects.requireNonNull(task);
                executor.execute(new SafeRunnable(3, task));
                return;
            }
            // Case 4: forgets one completer future tracked by the codec session.
            case 4: {
                CodecSession session = (CodecSession) this.target;
                CompleterFuture future = (CompleterFuture) this.argument;
                session.futures.remove(future);
                return;
            }
            // Case 5: removes one listener from the codec session.
            case 5: {
                CodecSession session = (CodecSession) this.target;
                ListenerSet listener = (ListenerSet) this.argument;
                session.listeners.remove(listener);
                return;
            }
            // Case 6: the entry's key is the request that receives the event; the entry's value is
            // not used.
            case 6: {
                Map.Entry entry = (Map.Entry) this.target;
                Event event = (Event) this.argument;
                ((CaptureRequest) entry.getKey()).onResult(event);
                return;
            }
            // Case 7: unregisters a request from the callback registry.
            case 7: {
                CodecCallbackRegistry registry = (CodecCallbackRegistry) this.target;
                CaptureRequest request = (CaptureRequest) this.argument;
                Map callbacks = registry.callbacks;
                // getClass() makes a null request throw NullPointerException instead of attempting
                // a removal with a null key.
                request.getClass();
                callbacks.remove(request);
                return;
            }
            case 8: {
                CaptureRequest request = (CaptureRequest) this.target;
                Event event = (Event) this.argument;
                request.onResult(event);
                return;
            }
            // Case 9: records a codec error according to the session's state category.
            case 9: {
                CodecWrapper wrapper = (CodecWrapper) this.target;
                Throwable exception = (MediaCodec.CodecException) this.argument;
                CodecSession session = wrapper.session;
                switch (CodecStateMapper.toCategory(session.state)) {
                    // Categories 0, 7 and 8 ignore the error; categories 1 to 6 record it through
                    // setError with code 1, the exception's message and the exception itself.
                    case 0:
                    case 7:
                    case 8:
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        session.setError(1, exception.getMessage(), exception);
                        return;
                    default:
                        // Any other category throws an illegal-state error that names the state.
                        CollectionFactory.throwIllegalState("Unknown state: ".concat(FieldHashes.describe(session.state)));
                        return;
                }
            }
            // Case 10: forwards a new output format to the session's sink through the session's
            // executor.
            case 10: {
                CodecWrapper wrapper = (CodecWrapper) this.target;
                MediaFormat format = (MediaFormat) this.argument;
                boolean reset = wrapper.reset;
                CodecSession session = wrapper.session;
                // After a reset the event is only logged, so a format change from the old codec
                // never reaches the sink.
                if (reset) {
                    Log2.debug(session.tag, "Receives onOutputFormatChanged after codec is reset.");
                    return;
                }
                switch (CodecStateMapper.toCategory(session.state)) {
                    case 0:
                    case 7:
                    case 8:
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        CodecSession currentSession = wrapper.session;
                        // Time-lapse keys are added to the format only when the session flag and
                        // isTimeLapse() both hold, with fps taken from the session's
                        // TimeLapseConfig.
                        if (currentSession.timeLapse && currentSession.isTimeLapse()) {
                            format.setInteger("time-lapse-enable", 1);
                            format.setInteger("time-lapse-fps", ((TimeLapseConfig) wrapper.session.config).fps);
                        }
                        CodecOutputSink sink;
                        Executor executor;
                        // Sink and executor are read together under the session lock so they come
                        // from the same configuration, and the post itself happens outside the
                        // lock.
                        synchronized (wrapper.session.lock) {
                            CodecSession lockedSession = wrapper.session;
                            sink = lockedSession.sink;
                            executor = lockedSession.executor;
                        }
                        // The format travels as opcode 11; a rejected post is logged rather than
                        // thrown, and that format change is then lost.
                        try {
                            executor.execute(new DispatchTask(11, sink, format));
                        } catch (RejectedExecutionException e) {
                            Log2.error(wrapper.session.tag, "Unable to post to the supplied executor.", e);
                        }
                        return;
                    }
                    default:
                        CollectionFactory.throwIllegalState("Unknown state: ".concat(FieldHashes.describe(wrapper.session.state)));
                        return;
                }
            }
            // Case 11: wraps the format in a DeferredCall of kind 2 and passes it to the sink's
            // dispatch.
            case 11: {
                CodecOutputSink sink = (CodecOutputSink) this.target;
                MediaFormat format = (MediaFormat) this.argument;
                sink.dispatch(new DeferredCall(2, format));
                return;
            }
            // Case 12: hands one output buffer to the sink.
            case 12: {
                CodecOutputSink sink = (CodecOutputSink) this.target;
                CodecOutputBuffer buffer = (CodecOutputBuffer) this.argument;
                sink.onOutputBuffer(buffer);
                return;
            }
            // Case 13: gives the sink its output surface.
            case 13: {
                SurfaceSink sink = (SurfaceSink) this.target;
                Surface surface = (Surface) this.argument;
                sink.setOutputSurface(surface);
                return;
            }
            // Case 14: handles one received RTSP message held as a batch of lines. A first line
            // that matches the response pattern is treated as a reply to a pending request; any
            // other first line must be a request, which is answered with 405.
            case 14: {
                RtspTask task = (RtspTask) this.target;
                EventBatch batch = (EventBatch) this.argument;
                CameraConfig config = (CameraConfig) task.config;
                // getClass() throws NullPointerException if the task has no config.
                config.getClass();
                RtspResponse client = config.client;
                SparseArray pendingRequests = config.pendingRequests;
                Pattern responsePattern = RtspMessages.responsePattern;
                if (responsePattern.matcher((CharSequence) batch.get(0)).matches()) {
                    Matcher matcher = responsePattern.matcher((CharSequence) batch.get(0));
                    Assertions.check(matcher.matches());
                    // Group 1 of the status line holds the numeric status code.
                    String statusCodeText = matcher.group(1);
                    statusCodeText.getClass();
                    int parseInt = Integer.parseInt(statusCodeText);
                    int indexOf = batch.indexOf("");
                    Assertions.check(indexOf > 0);
                    List list = batch.subList(1, indexOf);
                    MultiMapBuilder builder = new MultiMapBuilder(13);
                    builder.putAll(list);
                    RtspHeaders headers = new RtspHeaders(builder);
                    String bodyTemplate = RtspMessages.bodyTemplate;
                    TemplateFormatter formatter = new TemplateFormatter(bodyTemplate);
                    indexOf++;
                    String body = formatter.format(batch.subList(indexOf, batch.size()));
                    // A missing CSeq header throws NullPointerException at the getClass() call
                    // below.
                    String cseqText = headers.get("CSeq");
                    cseqText.getClass();
                    int cseq = Integer.parseInt(cseqText);
                    RtspListener listener = config.listener;
                    RtspRequestTask pending = (RtspRequestTask) pendingRequests.get(cseq);
                    // A response whose CSeq matches no pending request is ignored, at the else
                    // branch further down.
                    if (pending != null) {
                        // The entry is removed before the response is handled, so each CSeq is
                        // answered at most once.
                        pendingRequests.remove(cseq);
                        int methodId = pending.method;
                        Exception failure;
                        try {
                            // On status 200 the pending request's method id decides the follow-up;
                            // ids 1, 3, 7, 8, 9, 11 and 12 need none.
                            if (parseInt == 200) {
                                switch (methodId) {
                                    case 1:
                                    case 3:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 11:
                                    case 12:
                                        return;
                                    case 2:
                                        // Method 2 parses the body and posts RtspTask 8 with the
                                        // headers and the parsed body.
                                        task.postTask(new RtspTask(8, headers, RtspBody.parse(body)));
                                        return;
                                    // Method 4 reads the Public header's method list; once
                                    // keep-alive is running nothing more is sent.
                                    case 4: {
                                        EventBatch methods = EventBatch.copyOf(RtspMessages.parseMethodList(headers.get("Public")));
                                        if (config.keepAlive != null) {
                                            return;
                                        }
                                        // An empty method list is accepted; a non-empty list
                                        // without entry 2 fails the listener.
                                        if (!methods.isEmpty() && !methods.contains(2)) {
                                            listener.fail("DESCRIBE not supported.", null);
                                            return;
                                        }
                                        Uri uri = config.uri;
                                        String sessionId = config.sessionId;
                                        client.getClass();
                                        // Otherwise a request of kind 2 is sent to the config URI
                                        // with the current session id and an Accept:
                                        // application/sdp header.
                                        client.send(client.buildRequest(2, sessionId, ImmutableListFactory.create(1, new Object[]{"Accept", "application/sdp"}, null), uri));
                                        return;
                                    }
                                    case 5:
                                        task.proceed();
                                        return;
                                    // Method 6 reads the Range and RTP-Info headers; a missing
                                    // Range uses RtspRange.DEFAULT.
                                    case 6: {
                                        String range = headers.get("Range");
                                        RtspRange rtspRange = range == null ? RtspRange.DEFAULT : RtspRange.parse(range);
                                        EventList rtpInfo;
                                        try {
                                            String rtpInfoHeader = headers.get("RTP-Info");
                                            // A missing or unparsable RTP-Info header yields an
                                            // empty track list, so it never fails the session.
                                            if (rtpInfoHeader == null) {
                                                TrackInfo emptyTrack = EventBatch.EMPTY_TRACK;
                                                rtpInfo = EventList.EMPTY;
                                            } else {
                                                rtpInfo = RtpInfoParser.parse(config.uri, rtpInfoHeader);
                                            }
                                        } catch (RtspParseException parseError) {
                                            TrackInfo emptyTrack = EventBatch.EMPTY_TRACK;
                                            rtpInfo = EventList.EMPTY;
                                        }
                                        EventBatch rtpBatch = EventBatch.copyOf(rtpInfo);
                                        int state = config.state;
                                        // Only states 1 or 2 are allowed here, and the state
                                        // becomes 2.
                                        Assertions.checkState(state == 1 || state == 2);
                                        config.state = 2;
                                        // Keep-alive is created once, with a period of half the
                                        // session timeout; for example, a 60000 ms timeout posts
                                        // the first keep-alive after 30000 ms.
                                        if (config.keepAlive == null) {
                                            long timeout;
                                            KeepAliveTask keepAliveTask = new KeepAliveTask(config, timeout = config.sessionTimeout / 2L);
                                            config.keepAlive = keepAliveTask;
                                            // The scheduled flag keeps the task from being posted
                                            // twice.
                                            if (!keepAliveTask.scheduled) {
                                                keepAliveTask.scheduled = true;
                                                keepAliveTask.handler.postDelayed(keepAliveTask, timeout);
                                            }
                                        }
                                        config.pendingSeekTime = -9223372036854775807L;
                                        // The sender receives the formatted start of the range
                                        // together with the track batch.
                                        config.sender.send(RtspConstants.formatRange(rtspRange.start), rtpBatch);
                                        return;
                                    }
                                    // Method 10 requires both Session and Transport headers;
                                    // missing either raises an RtspParseException, which the catch
                                    // below reports as a failure.
                                    case 10: {
                                        String sessionText = headers.get("Session");
                                        String transport = headers.get("Transport");
                                        if (sessionText == null || transport == null) {
                                            throw RtspParseException.create("Missing mandatory session or transport header", null);
                                        }
                                        SessionInfo session = RtspMessages.parseSession(sessionText);
                                        // The state must not be -1; it becomes 1, and the session
                                        // id and timeout are stored before onSessionReady runs.
                                        Assertions.checkState(config.state != -1);
                                        config.state = 1;
                                        config.sessionId = (String) session.id;
                                        config.sessionTimeout = session.timeoutMs;
                                        config.onSessionReady();
                                        return;
                                    }
                                    default:
                                        // An unknown method id on status 200 throws
                                        // IllegalStateException, which neither catch below
                                        // handles, so it propagates out of run().
                                        throw new IllegalStateException();
                                }
                            }
                            // On 401 the request is retried once, and only when source credentials
                            // exist.
                            if (parseInt == 401) {
                                if (config.sourceUri != null && !config.authRetried) {
                                    EventBatch challenges = headers.map.getAll(RtspHeaders.normalizeName("WWW-Authenticate"));
                                    if (challenges.isEmpty()) {
                                        throw RtspParseException.create("Missing WWW-Authenticate header in a 401 response.", null);
                                    }
                                    // Each challenge is parsed in turn and the loop stops at the
                                    // first with scheme 2; if none has it, the last challenge
                                    // parsed remains in config.auth.
                                    for (int index = 0; index < challenges.size(); index++) {
                                        config.auth = RtspMessages.parseAuth((String) challenges.get(index));
                                        if (config.auth.scheme == 2) {
                                            break;
                                        }
                                    }
                                    client.refreshAuth();
                                    // Setting authRetried makes a second 401 fall through to the
                                    // failure below.
                                    config.authRetried = true;
                                    return;
                                }
                                CameraConfig.notifyFailure(config, new androidx.datastore.preferences.protobuf.k_2(RtspMessages.methodName(methodId) + " " + parseInt));
                                return;
                            }
                            if (parseInt != 461) {
                                // A 301 or 302 resets the state to 0 unless it is -1, then resends
                                // the kind-2 request to the Location URI.
                                if (parseInt == 301 || parseInt == 302) {
                                    if (config.state != -1) {
                                        config.state = 0;
                                    }
                                    String location = headers.get("Location");
                                    if (location == null) {
                                        listener.fail("Redirection without new location.", null);
                                        return;
                                    }
                                    // config.uri always takes the new location, but sourceUri is
                                    // replaced only when the new URI yields one.
                                    RtspSourceUri sourceUri = RtspMessages.parseSource(config.uri = Uri.parse(location));
                                    if (sourceUri != null) {
                                        config.sourceUri = sourceUri;
                                    }
                                    Uri uri = config.uri;
                                    String sessionId = config.sessionId;
                                    client.getClass();
                                    client.send(client.buildRequest(2, sessionId, ImmutableListFactory.create(1, new Object[]{"Accept", "application/sdp"}, null), uri));
                                    return;
                                }
                                // Any other status, except 461 handled below, fails with the
                                // method name and the code.
                                CameraConfig.notifyFailure(config, new androidx.datastore.preferences.protobuf.k_2(RtspMessages.methodName(methodId) + " " + parseInt));
                                return;
                            }
                            String statusLine = RtspMessages.methodName(methodId) + " " + parseInt;
                            String transport = pending.headers.get("Transport");
                            transport.getClass();
                            // On 461 a method-10 request whose Transport header lacks "TCP" fails
                            // with RtspTransportMessage; every other case fails with the generic
                            // failure.
                            CameraConfig.notifyFailure(config, methodId == 10 && !transport.contains("TCP") ? new RtspTransportMessage(statusLine) : new androidx.datastore.preferences.protobuf.k_2(statusLine));
                            return;
                        } catch (RtspParseException parseError) {
                            failure = parseError;
                            CameraConfig.notifyFailure(config, new androidx.datastore.preferences.protobuf.k_2(failure));
                            return;
                        } catch (IllegalArgumentException argumentError) {
                            failure = argumentError;
                            CameraConfig.notifyFailure(config, new androidx.datastore.preferences.protobuf.k_2(failure));
                            return;
                        }
                    } else {
                        return;
                    }
                }
                // Request path: the method, the URI and the body are parsed only for validation,
                // and only CSeq is kept.
                Matcher matcher = RtspMessages.requestPattern.matcher((CharSequence) batch.get(0));
                Assertions.check(matcher.matches());
                String method = matcher.group(1);
                method.getClass();
                RtspMessages.parseMethod(method);
                String uriText = matcher.group(2);
                uriText.getClass();
                Uri.parse(uriText);
                int indexOf = batch.indexOf("");
                Assertions.check(indexOf > 0);
                List list = batch.subList(1, indexOf);
                MultiMapBuilder builder = new MultiMapBuilder(13);
                builder.putAll(list);
                RtspHeaders headers = new RtspHeaders(builder);
                String bodyTemplate = RtspMessages.bodyTemplate;
                new TemplateFormatter(bodyTemplate).format(batch.subList(indexOf + 1, batch.size()));
                String cseqText = headers.get("CSeq");
                cseqText.getClass();
                int parseInt = Integer.parseInt(cseqText);
                CameraConfig config3;
                // Response headers are built from the request's CSeq plus the client's request URI
                // and session id.
                MultiMapBuilder builder1 = new MultiMapBuilder(parseInt, (config3 = (CameraConfig) client.body).requestUri, config3.sessionId);
                RtspHeaders headers1 = new RtspHeaders(builder1);
                RtspResponse response = new RtspResponse();
                // Every incoming request receives status 405 with an empty body.
                response.code = 405;
                response.headers = headers1;
                response.body = "";
                RtspHeaders headers2 = (RtspHeaders) response.headers;
                int code = response.code;
                Assertions.check(headers2.get("CSeq") != null);
                EventSource builder2 = new EventSource(4);
                EventList responseBody;
                // The code is mapped to its reason phrase; an unknown code is logged and a null
                // body is delivered instead of a response.
                block: {
                    String reason;
                    if (code == 200) {
                        reason = "OK";
                    } else if (code == 461) {
                        reason = "Unsupported Transport";
                    } else if (code == 500) {
                        reason = "Internal Server Error";
                    } else if (code == 505) {
                        reason = "RTSP Version Not Supported";
                    } else if (code == 301) {
                        reason = "Move Permanently";
                    } else if (code == 302) {
                        reason = "Move Temporarily";
                    } else if (code == 400) {
                        reason = "Bad Request";
                    } else if (code == 401) {
                        reason = "Unauthorized";
                    } else if (code == 404) {
                        reason = "Not Found";
                    } else if (code == 405) {
                        reason = "Method Not Allowed";
                    } else {
                        switch (code) {
                            case 454:
                                reason = "Session Not Found";
                                break;
                            case 455:
                                reason = "Method Not Valid In This State";
                                break;
                            case 456:
                                reason = "Header Field Not Valid";
                                break;
                            case 457:
                                reason = "Invalid Range";
                                break;
                            default:
                                Logger2.logUnknownStatus();
                                responseBody = null;
                                break block;
                        }
                    }
                    String lineBreak = RtspConstants.lineBreak;
                    Locale locale = Locale.US;
                    // For 405 the status line reads "RTSP/1.0 405 Method Not Allowed".
                    builder2.appendLine("RTSP/1.0 " + code + " " + reason);
                    HeaderMap headerMap = headers2.map;
                    // A header name may carry several values, and each value is written as its own
                    // "name: value" line.
                    Iterator iterator = headerMap.map.keySet().iterator();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        EventBatch values = headerMap.getAll(name);
                        for (int index = 0; index < values.size(); index++) {
                            Object[] pair = {name, values.get(index)};
                            builder2.appendLine(String.format(Locale.US, "%s: %s", pair));
                        }
                    }
                    // A blank line ends the headers, and the body follows it.
                    builder2.appendLine("");
                    builder2.appendLine((String) response.body);
                    responseBody = builder2.build();
                }
                config3.handler.deliver(responseBody);
                // client.code keeps the larger of its current value and the received CSeq plus
                // one; for example, 5 with CSeq 7 gives 8, while 5 with CSeq 3 stays 5.
                int cseqValue = client.code;
                parseInt++;
                client.code = Math.max(cseqValue, parseInt);
                return;
            }
            // Case 15: writes the bytes to the writer's stream and reports any exception through
            // notifyFailure on the writer's client instead of throwing.
            case 15: {
                byte[] bytes = (byte[]) this.argument;
                RtspWriter writer = (RtspWriter) this.target;
                writer.getClass();
                try {
                    writer.outputStream.write(bytes);
                } catch (Exception e) {
                    CameraConfig.notifyFailure(writer.client, new androidx.datastore.preferences.protobuf.k_2(e));
                    return;
                }
                return;
            }
            // Case 16: gives binder.lifecycle a listener that forwards each owner and event to
            // LifecycleBinder.bind together with the pair and the binder.
            case 16: {
                LifecycleBinder binder = (LifecycleBinder) this.target;
                ObserverPair pair = (ObserverPair) this.argument;
                binder.lifecycle.a((androidx.lifecycle.s_2) (owner, event) -> LifecycleBinder.bind(pair, binder, owner, event));
                return;
            }
            // Opcodes 17 to 28 delegate to the private helpers above, and each helper casts target
            // and argument itself.
            case 17: {
                finalizeCapture();
                return;
            }
            case 18: {
                notifyImageCaptured();
                return;
            }
            case 19: {
                notifyBitmapCaptured();
                return;
            }
            case 20: {
                notifyCaptureError();
                return;
            }
            case 21: {
                removeCaptureResult();
                return;
            }
            case 22: {
                notifyCallbackSuccess();
                return;
            }
            case 23: {
                notifyCallbackError();
                return;
            }
            case 24: {
                removeLifecycleObserver();
                return;
            }
            case 25: {
                removeObserverHolder();
                return;
            }
            case 26: {
                removeCameraRegistration();
                return;
            }
            case 27: {
                deliverExecutionError();
                return;
            }
            case 28: {
                handleSurfaceTermination();
                return;
            }
            // Any other opcode treats target as a map entry whose key is the request; getClass()
            // makes a null dispatch throw before its result is delivered.
            default: {
                Map.Entry entry = (Map.Entry) this.target;
                ResultDispatch dispatch = (ResultDispatch) this.argument;
                CaptureRequest key = (CaptureRequest) entry.getKey();
                dispatch.getClass();
                key.onResult(dispatch.result);
            }
        }
    }
}
