// androidx.concurrent.futures.CallbackToFutureAdapter.Completer under the name the decompiled files use; one type with concurrent.CompleterFuture.
package app.concurrent;

public class CompleterFuture extends concurrent.CompleterFuture {
}
