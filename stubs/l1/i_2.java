// androidx.concurrent.futures.CallbackToFutureAdapter.Completer under the name the decompiled files use (a = tag, b = future, c = cancellation future).
package l1;

public final class i_2 {
    public Object a;
    public l_2 b;
    public m_2 c;
}
