// Flutter's BasicMessageChannel.Reply under the name the decompiled video_player handler uses: send = reply.
package messaging;

import java.util.List;

public interface Reply {
    void send(List reply);
}
