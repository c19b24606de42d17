// CameraX's EncoderImpl under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

import android.media.MediaCodec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executor;

public class CodecSession {
    public final Collection futures = new ArrayList();
    public final Collection listeners = new ArrayList();
    public final Object lock = new Object();
    public int state;
    public String tag;
    public boolean timeLapse;
    public CodecOutputSink sink;
    public Executor executor;
    public Object config;
    public Object input;
    public boolean earlyStopDisabled;
    public boolean stopInsteadOfFlush;
    public boolean codecStopped;
    public MediaCodec mediaCodec;

    public void setError(int error, String message, Throwable cause) {
    }

    public boolean isTimeLapse() {
        return false;
    }

    public void releaseInternal() {
    }

    public void reset() {
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * start and pause do nothing here, unlike CameraX's EncoderImpl, which starts or pauses its
     * MediaCodec encoding.
     */
    public void start() {
    }

    public void pause() {
    }
}
