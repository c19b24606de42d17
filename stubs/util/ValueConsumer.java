// androidx.core.util.Consumer under the name app.datastore.ActionHandler uses.
package util;

public interface ValueConsumer {
    void accept(Object value);
}
