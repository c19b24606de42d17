// MediaPipe tasks' StatsSnapshot under the name the decompiled code uses: a to d count started, submitted, done and dropped invocations; e is the latency total, f the peak, g the interval, in ms.
package s7;

public final class a_2 {
    public final int a;
    public final int b;
    public final int c;
    public final int d;
    public final long e;
    public final long f;
    public final long g;

    public a_2(int a, int b, int c, int d, long e, long f, long g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
