// Google datatransport's TransportBackend under the second name the decompiled code uses: decorate adds what the backend needs to an event.
package registry;

public interface BackendRegistry extends backend.TransportBackend {
    event.EventResult decorate(event.EventResult event);
}
