// Google datatransport's TransportBackend under the name the decompiled code uses.
package backend;

public interface TransportBackend {
}
