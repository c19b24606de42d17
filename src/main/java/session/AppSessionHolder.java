// The throw outline that R8 made of the app's Kotlin check(...) calls; one with app.quirk.CollectionFactory.throwIllegalState.
package session;

import app.quirk.CollectionFactory;

public final class AppSessionHolder {
    private AppSessionHolder() {
    }

    public static void throwIllegalState(String message) {
        CollectionFactory.throwIllegalState(message);
    }
}
