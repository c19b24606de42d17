// Holder of an EventChannel.EventSink (u), as drm.SwitchingAdapter sets and clears it.
package z7;

public class b_2 {
    public q8.g_2 u;
}
