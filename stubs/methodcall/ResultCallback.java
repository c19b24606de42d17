// Flutter's MethodChannel.Result under the name StoreCallback uses.
package methodcall;

import io.flutter.plugin.common.MethodChannel;

public interface ResultCallback extends MethodChannel.Result {
}
