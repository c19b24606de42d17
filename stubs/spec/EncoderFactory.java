// CameraX's VideoConfigUtil under the name the decompiled files use; only library code that no job reaches uses it.
package spec;

import util.CaptureConfig;
import video.EncoderProfile;

public final class EncoderFactory {
    private EncoderFactory() {
    }

    public static EncoderResult resolve(EncoderProfile profile, Object capabilities, CaptureConfig dynamicRange) {
        return new EncoderResult();
    }
}
