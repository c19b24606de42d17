// media3's MediaPeriodQueue under the name the decompiled code uses: pipeline is its analytics collector.
package player;

public class StreamBinder {
    public analytics.StreamPipeline pipeline;
}
