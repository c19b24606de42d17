// Google datatransport's SQLiteEventStore under the name the decompiled code uses, over a given database: e finds a context's id, n runs a function on a cursor and closes it, m writes an id list, d gives the database, i counts dropped events.
package h6;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;

public class g_2 {
    public final SQLiteDatabase db;
    public final Config r;

    public static final class Config {
        public final int b;

        public Config(int loadBatchSize) {
            this.b = loadBatchSize;
        }
    }

    public g_2(SQLiteDatabase db, Config config) {
        this.db = db;
        this.r = config;
    }

    public static Long e(SQLiteDatabase db, event.TransportEvent transportContext) {
        // Matches on backend name only, so contexts that differ only in priority or extras share
        // one id; the library's store also matches those.
        Cursor cursor = db.query("transport_contexts", new String[]{"_id"}, "backend_name = ?", new String[]{transportContext.backendName}, null, null, null);
        return (Long) n(cursor, input -> ((Cursor) input).moveToNext() ? ((Cursor) input).getLong(0) : null);
    }

    public static Object n(Cursor cursor, e_2 function) {
        try {
            return function.apply_2(cursor);
        } finally {
            cursor.close();
        }
    }

    public static String m(Iterable ids) {
        StringBuilder list = new StringBuilder("(");
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            list.append(iterator.next());
            if (iterator.hasNext()) {
                list.append(',');
            }
        }
        return list.append(')').toString();
    }

    public SQLiteDatabase d() {
        return db;
    }

    /**
     * Checks and then writes outside any transaction, unlike the library's store, which wraps both
     * steps in one.
     */
    public void i(long count, d6.c_2 reason, String logSource) {
        String[] key = new String[]{logSource, Integer.toString(reason.number)};
        Cursor cursor = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", key);
        boolean exists = (Boolean) n(cursor, input -> ((Cursor) input).getCount() > 0);
        if (exists) {
            db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?", new Object[]{count, logSource, reason.number});
        } else {
            ContentValues values = new ContentValues();
            values.put("log_source", logSource);
            values.put("reason", reason.number);
            values.put("events_dropped_count", count);
            db.insert("log_event_dropped", null, values);
        }
    }
}
