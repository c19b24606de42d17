// Flutter's EventChannel.EventSink under the name PoseVideoHandler uses.
package channel;

public interface EventListener extends app.vision.events.EventListener {
}
