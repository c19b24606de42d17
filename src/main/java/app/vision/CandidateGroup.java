package app.vision;

/**
 * One of the three independent ellipse fits offered as the source of the outer ellipse, with the
 * ratio of its ring to the outer ring.
 */
public final class CandidateGroup {
    public final String groupId;
    public final String reportGroupLabel;
    public final EllipseFitResult finalEllipseResult;
    public final double finalScale;

    public CandidateGroup(String groupId, String reportGroupLabel, EllipseFitResult finalEllipseResult, double finalScale) {
        this.groupId = groupId;
        this.reportGroupLabel = reportGroupLabel;
        this.finalEllipseResult = finalEllipseResult;
        this.finalScale = finalScale;
    }
}
