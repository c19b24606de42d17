// The throw outline that R8 made of the app's Kotlin require(...) calls in the ring-mask run; one class with logging.Logger2.
package s;

public final class Logger2 extends logging.Logger2 {
    private Logger2() {
    }
}
