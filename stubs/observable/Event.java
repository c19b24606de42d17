// A CameraX observable's current state under the name the decompiled files use; only library code that no job reaches uses it.
package observable;

public class Event extends app.events.Event {
}
