/*
 * Groups the outputs of one detection preparation pass: a ring segmentation, a color connection
 * filter result, the largest region, a set of independent ellipse fits and a full-ring ellipse
 * selection. The getters hand back the stored references, and equality and hashing treat selection
 * as the one part that may be null while the other four are dereferenced directly.
 */
package app.vision;

import checks.Strings;

public final class DetectionPreparation {
    public final RingSegmentation segmentation;
    public final Test4ColorConnectionFilterResult connectionFilter;
    public final BestRegion largestRegion;
    public final Test4IndependentEllipseFits ellipseFits;
    public final FullRingEllipseSelection selection;

    public DetectionPreparation(RingSegmentation segmentation, Test4ColorConnectionFilterResult connectionFilter, BestRegion largestRegion, Test4IndependentEllipseFits ellipseFits, FullRingEllipseSelection selection) {
        this.segmentation = segmentation;
        this.connectionFilter = connectionFilter;
        this.largestRegion = largestRegion;
        this.ellipseFits = ellipseFits;
        this.selection = selection;
    }

    /**
     * Getters return the stored references without copying, so callers share the same
     * segmentation, filter, region, fit and selection objects.
     */
    public final RingSegmentation getSegmentation() {
        return this.segmentation;
    }

    public final Test4IndependentEllipseFits getEllipseFits() {
        return this.ellipseFits;
    }

    public final BestRegion getLargestRegion() {
        return this.largestRegion;
    }

    public final Test4ColorConnectionFilterResult getConnectionFilter() {
        return this.connectionFilter;
    }

    public final FullRingEllipseSelection getSelection() {
        return this.selection;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof DetectionPreparation) {
            DetectionPreparation that = (DetectionPreparation) other;
            // The first four parts are compared with their own equals and are assumed non-null;
            // selection goes through Strings.areEqual.
            return this.segmentation.equals(that.segmentation)
                    && this.connectionFilter.equals(that.connectionFilter)
                    && this.largestRegion.equals(that.largestRegion)
                    && this.ellipseFits.equals(that.ellipseFits)
                    && Strings.areEqual(this.selection, that.selection);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Standard 31-based accumulation in field order, so the same parts in the same slots give
        // the same hash; a null selection contributes 0.
        int hash = this.segmentation.hashCode();
        hash = 31 * hash + this.connectionFilter.hashCode();
        hash = 31 * hash + this.largestRegion.hashCode();
        hash = 31 * hash + this.ellipseFits.hashCode();
        return 31 * hash + (this.selection == null ? 0 : this.selection.hashCode());
    }

    @Override
    public final String toString() {
        // Output starts with the FullRingTest4Preparation label and lists the five parts in
        // constructor order using each part's own toString.
        return "FullRingTest4Preparation(segmentation=" + this.segmentation
                + ", connectionFilter=" + this.connectionFilter
                + ", largestRegion=" + this.largestRegion
                + ", ellipseFits=" + this.ellipseFits
                + ", selection=" + this.selection + ")";
    }
}
