// util.MessageEvent under the name PhotoDeliveryTask uses.
package tasks;

import util.MessageEvent;

public final class CallbackTask extends MessageEvent {
    public CallbackTask(int kind, Object owner, Object value) {
        super(kind, owner, value);
    }
}
