// media3's AnalyticsListener under the name the decompiled analytics code uses.
package r2;

public interface b_2 {
}
