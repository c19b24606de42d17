/*
 * Holds one ring layout: a name, a threshold, a center point split into x and y, inner and outer
 * radius arrays, and a sample count.
 */
package app.vision;

public final class RingLayout {
    public final String name;
    public final double threshold;
    public final double centerX;
    public final double centerY;
    public final double[] innerRadii;
    public final double[] outerRadii;
    public final int sampleCount;

    public RingLayout(String name, double threshold, double[] center, double[] innerRadii, double[] outerRadii, int sampleCount) {
        this.name = name;
        this.threshold = threshold;
        // center must have at least two elements; only the first two are read, as x and y, and a
        // shorter array throws ArrayIndexOutOfBoundsException.
        this.centerX = center[0];
        this.centerY = center[1];
        this.innerRadii = innerRadii;
        this.outerRadii = outerRadii;
        this.sampleCount = sampleCount;
    }
}
