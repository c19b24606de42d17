// Google datatransport's SQLiteEventStore.Metadata under the name the decompiled code uses: a is the name, b the value.
package h6;

public final class f_2 {
    public final String a;
    public final String b;

    public f_2(String key, String value) {
        this.a = key;
        this.b = value;
    }
}
