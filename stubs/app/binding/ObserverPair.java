// Plain stand-in for the library value that LifecycleBinder.bind receives (reached only by dead library code).
package app.binding;

public final class ObserverPair {
}
