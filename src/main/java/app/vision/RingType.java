/*
 * Lists the three ring target variants, each with a lookup key, a display label, and three
 * increasing ratios (inner, middle, outer).
 */
package app.vision;

public enum RingType {
    FULL_RING("full-ring", "全环靶", 0.2d, 0.4d, 0.6d),
    HALF_RING("half-ring", "内5环", 0.4d, 0.8d, 1.0d),
    /**
     * These ratios are thirds (1/3, 2/3, 1), while the other two variants use fifths. The full
     * ring ends at 0.6, and both half-ring variants end at 1.0.
     */
    HALF_RING_SIX("inner-6-half-ring", "内6环", 0.3333333333333333d, 0.6666666666666666d, 1.0d);

    public final String key;
    public final String label;
    public final double innerRatio;
    public final double middleRatio;
    public final double outerRatio;

    RingType(String key, String label, double innerRatio, double middleRatio, double outerRatio) {
        this.key = key;
        this.label = label;
        this.innerRatio = innerRatio;
        this.middleRatio = middleRatio;
        this.outerRatio = outerRatio;
    }

    public final double getOuterRatio() {
        return this.outerRatio;
    }

    public final double getMiddleRatio() {
        return this.middleRatio;
    }

    public final double getInnerRatio() {
        return this.innerRatio;
    }
}
