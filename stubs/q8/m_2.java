// Flutter's MethodCall under the name DelayedCameraPlatformView uses (a = method).
package q8;

import io.flutter.plugin.common.MethodCall;

public final class m_2 extends MethodCall {
    public final String a;

    public m_2(MethodCall call) {
        super(call.method, call.arguments);
        this.a = call.method;
    }
}
