// MediaPipe tasks' OutputHandler.OutputPacketConverter under the name the decompiled code uses: i converts output packets to a task result.
package v2;

import java.util.List;

public interface i_2 {
    Object i(List packets);
}
