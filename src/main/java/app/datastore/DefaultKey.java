/*
 * Single shared key returned by every ContextElement's getKey.
 */
package app.datastore;

import coroutinecontext.Key;

public final class DefaultKey implements Key {
    public static final DefaultKey INSTANCE = new DefaultKey();
}
