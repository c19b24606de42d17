// Google datatransport's SQLiteEventStore cursor function that loads events, under the name the decompiled code uses: each row becomes a PersistedEvent in the given list.
package e0;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public final class d1_2 implements h6.e_2 {
    public final h6.g_2 store;
    public final ArrayList events;
    public final event.TransportEvent transportContext;
    public final int kind;

    public d1_2(h6.g_2 store, ArrayList events, event.TransportEvent transportContext, int kind) {
        this.store = store;
        this.events = events;
        this.transportContext = transportContext;
        this.kind = kind;
    }

    @Override
    public Object apply_2(Object input) {
        Cursor cursor = (Cursor) input;
        while (cursor.moveToNext()) {
            events.add(new h6.b_2(cursor.getLong(0), transportContext, new event.EventResult(cursor.getString(1), new HashMap<>())));
        }
        return null;
    }
}
