// androidx.concurrent.futures.CallbackToFutureAdapter.Resolver under the name the decompiled files use (k = attachCompleter).
package l1;

public interface j_2 {
    Object k(i_2 completer) throws Exception;
}
