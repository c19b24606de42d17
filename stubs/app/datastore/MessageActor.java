// androidx DataStore's SimpleActor under the name the decompiled files use: process hands each queued message to the consumer.
package app.datastore;

import channels.FailedResult;
import channels.MessageChannel;

import kotlin.coroutines.Continuation;

public class MessageActor {
    public final MessageChannel messageQueue = new MessageChannel();
    public final kotlin.jvm.functions.Function2 consumeMessage;

    public MessageActor(kotlin.jvm.functions.Function2 consumeMessage) {
        this.consumeMessage = consumeMessage;
    }

    public Object process(Continuation continuation) {
        while (true) {
            Object message = messageQueue.tryReceive();
            if (message instanceof FailedResult) {
                return kotlin.Unit.INSTANCE;
            }
            consumeMessage.invoke(message, continuation);
        }
    }
}
