/*
 * Mutable state for one recognition session. It holds the fixed frame size and options, a status
 * string that starts as "starting", lists of listeners and pending frames, the latest frame and
 * its flags, and the current processor and callback.
 */
package app.vision;

import java.util.ArrayList;

import app.datastore.StoreCallback;

public final class RecognitionSession {
    public final int width;
    public final int height;
    public final boolean mirrored;
    public final boolean debugEnabled;
    public final StoreCallback settings;
    /**
     * status and the running, paused and finished flags are volatile, so writes are visible to
     * other threads without locking. The ArrayLists and the other fields have no such guarantee.
     */
    public volatile String status;
    public final ArrayList listeners;
    public final ArrayList pendingFrames;
    public Frame lastFrame;
    public boolean hasPendingFrame;
    public boolean frameReady;
    public int frameCount;
    public RecorderStep processor;
    public PoseVideoRecorder callback;
    public volatile boolean running;
    public volatile boolean paused;
    public volatile boolean finished;

    public RecognitionSession(int width, int height, boolean mirrored, boolean debugEnabled, StoreCallback settings) {
        this.width = width;
        this.height = height;
        this.mirrored = mirrored;
        this.debugEnabled = debugEnabled;
        this.settings = settings;
        this.status = "starting";
        this.listeners = new ArrayList();
        this.pendingFrames = new ArrayList();
    }
}
