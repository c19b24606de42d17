// kotlinx.coroutines.Waiter under the name the decompiled files use.
package coroutines;

public interface Waiter {
    void invokeOnCancellation(Object segment, int index);
}
