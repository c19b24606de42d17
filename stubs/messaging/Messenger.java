// Flutter's BinaryMessenger under the name ViewFactory uses; it is also a channel.Messenger.
package messaging;

public interface Messenger extends channel.Messenger {
}
