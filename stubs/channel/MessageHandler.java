// Flutter's BasicMessageChannel.MessageHandler under the name the decompiled video_player handler uses.
package channel;

public interface MessageHandler {
    void onMessage(Object message, messaging.Reply reply);
}
