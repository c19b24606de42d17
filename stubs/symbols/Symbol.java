// kotlinx.coroutines.internal.Symbol under the name the decompiled files use.
package symbols;

public class Symbol {
    public final String symbol;

    public Symbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
