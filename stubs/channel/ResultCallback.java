// Flutter's MethodChannel.Result under the name MainActivity uses; it passes these on as both BridgeListeners.
package channel;

public interface ResultCallback extends platform.BridgeListener, bridge.BridgeListener {
}
