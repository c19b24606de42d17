// Flutter's MethodChannel.Result under the name MethodCallRouter's handler takes; it passes these on as BridgeListeners.
package q8;

public interface Result extends platform.BridgeListener {
}
