// Stand-in for CameraX's bound camera (no camera device here): it runs while its lifecycle owner is started and makes its
// frames, about 30 a second, from the image file that the system property welbedor.camera.image names (no frames while it
// is unset or unreadable); it hands them to its use cases on its own thread.
package cameraprovider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import camera.CameraControlImpl;
import camera.ChannelEntry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import util.UseCase;

public class CameraHandle implements androidx.camera.core.Camera, LifecycleEventObserver {
    public static final String IMAGE_PROPERTY = "welbedor.camera.image";
    /**
     * Frames come from a timer every 33 ms, about 30 a second, not at the rate a real CameraX
     * camera's sensor sets.
     */
    private static final long FRAME_INTERVAL_MS = 33;
    private static String sourcePath;
    private static long sourceStamp;
    private static Bitmap source;

    public final u0.g_2 provider;
    public final LifecycleOwner owner;
    public final capture.LensSelector selector;
    public final List<UseCase> useCases = new CopyOnWriteArrayList<>();
    public final CameraControlImpl controlImpl = new CameraControlImpl();
    private final e0.b_2 control = new e0.b_2(controlImpl);
    private final e0.i1_2 info;
    private ScheduledExecutorService thread;

    public CameraHandle(u0.g_2 provider, LifecycleOwner owner, capture.LensSelector selector) {
        this.provider = provider;
        this.owner = owner;
        this.selector = selector;
        this.info = new e0.i1_2(String.valueOf(selector.lensFacing == capture.LensSelector.LENS_FACING_BACK ? 0 : 1),
                new ChannelEntry.Internal(controlImpl.zoomState));
        owner.getLifecycle().addObserver(this);
        if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            start();
        }
    }

    /** The camera's picture: the image file named by the system property, decoded once per change of the file. */
    public static synchronized Bitmap sourceImage() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        // A rewrite that keeps both the modification time and the length gives the same stamp, so
        // the picture decoded before stays in use.
        long stamp = file.lastModified() ^ file.length();
        if (!path.equals(sourcePath) || stamp != sourceStamp) {
            sourcePath = path;
            sourceStamp = stamp;
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                source = null;
            }
            if (source == null) {
                Log.w("CameraStandIn", "Cannot read camera image " + path);
            }
        }
        return source;
    }

    public ChannelEntry getInfo() {
        return info;
    }

    public Object getControl() {
        return control;
    }

    public void add(UseCase useCase) {
        useCase.camera = this;
        useCases.add(useCase);
    }

    public void remove(UseCase useCase) {
        if (useCases.remove(useCase)) {
            useCase.camera = null;
            useCase.onStopped();
        }
    }

    /** Runs the task on the camera thread; false while the camera is stopped. */
    public synchronized boolean submit(Runnable task) {
        if (thread == null) {
            return false;
        }
        thread.execute(task);
        return true;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            start();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stop();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            provider.unbind(useCases.toArray(new UseCase[0]));
        }
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread cameraThread = new Thread(task, "camera");
            cameraThread.setDaemon(true);
            return cameraThread;
        });
        thread.scheduleAtFixedRate(this::deliverFrame, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        synchronized (this) {
            if (thread == null) {
                return;
            }
            thread.shutdown();
            thread = null;
        }
        for (UseCase useCase : useCases) {
            useCase.onStopped();
        }
    }

    /** Stops the camera and lets go of its owner, once it has no use cases left. */
    public void release() {
        stop();
        owner.getLifecycle().removeObserver(this);
    }

    private void deliverFrame() {
        try {
            Bitmap frame = sourceImage();
            if (frame == null) {
                return;
            }
            // Timestamps are read from the elapsed-realtime clock when the frame is handed out,
            // not taken from a sensor capture time as in CameraX frames.
            long timestampNs = SystemClock.elapsedRealtimeNanos();
            for (UseCase useCase : useCases) {
                useCase.onFrame(frame, timestampNs);
            }
        } catch (RuntimeException e) {
            Log.w("CameraStandIn", "Frame delivery failed", e);
        }
    }
}
