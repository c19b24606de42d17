// MediaPipe's PacketListCallback (no MediaPipe runtime here).
package com.google.mediapipe.framework;

import java.util.List;

public interface PacketListCallback {
    void process(List packets);
}
