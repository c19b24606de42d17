// A CameraX observable state value under the name the decompiled files use; only library code that no job reaches uses it.
package app.events;

public class Event {
}
