// kotlinx.coroutines.sync.MutexImpl.CancellableContinuationWithOwner under the name the decompiled files use.
package sync;

public final class OwnedContinuation {
}
