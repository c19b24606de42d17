// The throw outline that R8 made of the app's Kotlin require(...) calls; one class with logging.Logger2.
package opencv;

public final class Log2 extends logging.Logger2 {
    private Log2() {
    }
}
