// Google datatransport's TransportContext under the second name the decompiled code uses.
package z5;

public class i_2 extends event.TransportEvent {
    public i_2(String backendName) {
        super(backendName);
    }
}
