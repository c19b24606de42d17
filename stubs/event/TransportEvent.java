// Google datatransport's TransportContext under the name the decompiled code uses: the backend the events go to.
package event;

public class TransportEvent {
    public final String backendName;

    public TransportEvent(String backendName) {
        this.backendName = backendName;
    }
}
