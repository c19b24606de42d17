/*
 * Collects the intermediate and final diagnostics of one quad search as a mutable record of public
 * fields, which callers fill in as each stage runs. The constructor sets every field to a default
 * and lets a bitmask swap two arguments for their defaults. `equals`, `hashCode` and `toString`
 * each visit every field in declaration order, so two instances match only when all diagnostics
 * agree. Apart from four getters there is no behaviour beyond value comparison and printing.
 */
package app.vision;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;

import helpers.BuilderUtil;
import collections.ColorTable;
import hashing.FieldHashes;
import checks.ValueUtils;

/**
 * Most fields are public and assignable so pipeline code can write them directly; only `maskWidth`
 * and the `Map` fields are final, and for the maps only the reference is fixed while their entries
 * stay mutable.
 */
public final class QuadDebug {
    /**
     * Both quad lists start null and stay null until a caller assigns them; `equals` and
     * `hashCode` accept null here, with null adding 0 to the hash.
     */
    public List initQuad;
    public List baseInitQuad;
    public Mat objectMask;
    /**
     * The boxed `Double` fields use null to mean "not computed yet", which a primitive `double`
     * could not express.
     */
    public Double bestAngleDeg;
    public Double bestScore;
    public Double searchAngleDeg;
    public Double score;
    /**
     * Holds the constructor's threshold argument, which is null when `defaultMask` bit 128 is set;
     * the per-edge values live separately in `thresholdUsedByEdge`.
     */
    public Double thresholdUsed;
    /**
     * Primitive, so never null; it starts at 1.0 and `equals` compares it with `Double.compare`
     * rather than `==`.
     */
    public double initialQuadScale;
    public String initialQuadSource;
    public String scanMode;
    public String quadLineSource;
    /**
     * Fixed once by the constructor: it is the passed width, or 0 when `defaultMask` has bit
     * 0x1000 set.
     */
    public final int maskWidth;
    /**
     * Each map is created empty as a `LinkedHashMap`, so `toString` prints entries in the order
     * callers inserted them; `hashCode` dereferences these fields without a null check, which
     * holds because they are final and always assigned.
     */
    public final Map baseInitialEdgeSegments;
    public final Map initialEdgeSegments;
    public final Map bestTangentAngleDegByEdge;
    public final Map independentTangentScoreByEdge;
    /**
     * Starts at 0 and is compared and hashed as a plain int.
     */
    public int independentTangentConflictAdjustmentCount;
    public String independentTangentConstraintFailure;
    public final Map independentTangentCandidateCountByEdge;
    public Double minimumInteriorAngleDeg;
    public String quadRejectionReason;
    public String quadDiagnosticReason;
    public Double finalQuadTargetContainmentRatio;
    public final Map thresholdUsedByEdge;
    public final Map caliperPoints;
    public final Map inlierPoints;
    public final Map caliperRois;
    public final Map pointWeights;
    public final Map caliperDetected;
    public final Map numCalipersPerEdge;
    public final Map allPaperEdgeCandidates;
    public final Map stripeRejectedCandidates;
    public final Map persistenceRejectedCandidates;
    public final Map caliperSpanCoverage;
    /**
     * Not final and starts as `ColorTable.DEFAULT_LIST` rather than null; `hashCode` calls
     * `fittedLines.hashCode()` directly, so it relies on the field holding a list.
     */
    public List fittedLines;
    /**
     * Last field in `equals`, `hashCode` and `toString`; null until a caller supplies a summary.
     */
    public CaliperProfileSummary caliperProfile;

    // Bits set in defaultMask replace the matching argument with its default value.
    public QuadDebug(Double threshold, int width, int defaultMask) {
        // The parameters are overwritten before use, so the field assignments below see the masked
        // values.
        threshold = (defaultMask & 128) != 0 ? null : threshold;
        width = (defaultMask & 0x1000) != 0 ? 0 : width;
        initQuad = null;
        baseInitQuad = null;
        objectMask = null;
        bestAngleDeg = null;
        bestScore = null;
        searchAngleDeg = null;
        score = null;
        thresholdUsed = threshold;
        // A scale of 1.0 leaves the initial quad at its base size until a caller changes it.
        initialQuadScale = 1.0;
        // The three descriptive strings are fixed defaults; callers may overwrite them, and
        // `equals` compares them like any other field.
        initialQuadSource = "outerRadius minimum bounding square";
        scanMode = "inside->outside / light->dark";
        quadLineSource = "fitted paper-edge lines";
        maskWidth = width;
        // Each map gets its own new instance, so two `QuadDebug` objects never share map state.
        baseInitialEdgeSegments = new LinkedHashMap();
        initialEdgeSegments = new LinkedHashMap();
        bestTangentAngleDegByEdge = new LinkedHashMap();
        independentTangentScoreByEdge = new LinkedHashMap();
        independentTangentConflictAdjustmentCount = 0;
        independentTangentConstraintFailure = null;
        independentTangentCandidateCountByEdge = new LinkedHashMap();
        minimumInteriorAngleDeg = null;
        quadRejectionReason = null;
        quadDiagnosticReason = null;
        finalQuadTargetContainmentRatio = null;
        thresholdUsedByEdge = new LinkedHashMap();
        caliperPoints = new LinkedHashMap();
        inlierPoints = new LinkedHashMap();
        caliperRois = new LinkedHashMap();
        pointWeights = new LinkedHashMap();
        caliperDetected = new LinkedHashMap();
        numCalipersPerEdge = new LinkedHashMap();
        allPaperEdgeCandidates = new LinkedHashMap();
        stripeRejectedCandidates = new LinkedHashMap();
        persistenceRejectedCandidates = new LinkedHashMap();
        caliperSpanCoverage = new LinkedHashMap();
        // Assigns a shared list object instead of creating a new one, unlike the maps above.
        fittedLines = ColorTable.DEFAULT_LIST;
        caliperProfile = null;
    }

    public final Double getBestAngleDeg() {
        return bestAngleDeg;
    }

    public final Double getBestScore() {
        return bestScore;
    }

    public final String getQuadDiagnosticReason() {
        return quadDiagnosticReason;
    }

    public final String getQuadLineSource() {
        return quadLineSource;
    }

    /**
     * Checks fields in declaration order and returns false at the first mismatch, so a cheap
     * difference found early skips the map comparisons further down.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // `instanceof` is false for null, so `equals(null)` returns false; since the class is
        // final, this test also means exactly `QuadDebug`.
        if (!(obj instanceof QuadDebug)) {
            return false;
        }
        QuadDebug quadDebug = (QuadDebug) obj;
        if (!ValueUtils.areEqual(initQuad, quadDebug.initQuad)) {
            return false;
        }
        if (!ValueUtils.areEqual(baseInitQuad, quadDebug.baseInitQuad)) {
            return false;
        }
        if (!ValueUtils.areEqual(objectMask, quadDebug.objectMask)) {
            return false;
        }
        if (!ValueUtils.areEqual(bestAngleDeg, quadDebug.bestAngleDeg)) {
            return false;
        }
        if (!ValueUtils.areEqual(bestScore, quadDebug.bestScore)) {
            return false;
        }
        if (!ValueUtils.areEqual(searchAngleDeg, quadDebug.searchAngleDeg)) {
            return false;
        }
        if (!ValueUtils.areEqual(score, quadDebug.score)) {
            return false;
        }
        if (!ValueUtils.areEqual(thresholdUsed, quadDebug.thresholdUsed)) {
            return false;
        }
        // `Double.compare` treats NaN as equal to NaN and 0.0 as different from -0.0, unlike `==`,
        // which gives the opposite in both cases.
        if (Double.compare(initialQuadScale, quadDebug.initialQuadScale) != 0) {
            return false;
        }
        if (!ValueUtils.areEqual(initialQuadSource, quadDebug.initialQuadSource)) {
            return false;
        }
        if (!ValueUtils.areEqual(scanMode, quadDebug.scanMode)) {
            return false;
        }
        if (!ValueUtils.areEqual(quadLineSource, quadDebug.quadLineSource)) {
            return false;
        }
        // Primitive ints are compared directly; the same applies to the conflict adjustment count
        // below.
        if (maskWidth != quadDebug.maskWidth) {
            return false;
        }
        if (!ValueUtils.areEqual(baseInitialEdgeSegments, quadDebug.baseInitialEdgeSegments)) {
            return false;
        }
        if (!ValueUtils.areEqual(initialEdgeSegments, quadDebug.initialEdgeSegments)) {
            return false;
        }
        if (!ValueUtils.areEqual(bestTangentAngleDegByEdge, quadDebug.bestTangentAngleDegByEdge)) {
            return false;
        }
        if (!ValueUtils.areEqual(independentTangentScoreByEdge, quadDebug.independentTangentScoreByEdge)) {
            return false;
        }
        if (independentTangentConflictAdjustmentCount != quadDebug.independentTangentConflictAdjustmentCount) {
            return false;
        }
        if (!ValueUtils.areEqual(independentTangentConstraintFailure, quadDebug.independentTangentConstraintFailure)) {
            return false;
        }
        if (!ValueUtils.areEqual(independentTangentCandidateCountByEdge, quadDebug.independentTangentCandidateCountByEdge)) {
            return false;
        }
        if (!ValueUtils.areEqual(minimumInteriorAngleDeg, quadDebug.minimumInteriorAngleDeg)) {
            return false;
        }
        if (!ValueUtils.areEqual(quadRejectionReason, quadDebug.quadRejectionReason)) {
            return false;
        }
        if (!ValueUtils.areEqual(quadDiagnosticReason, quadDebug.quadDiagnosticReason)) {
            return false;
        }
        if (!ValueUtils.areEqual(finalQuadTargetContainmentRatio, quadDebug.finalQuadTargetContainmentRatio)) {
            return false;
        }
        if (!ValueUtils.areEqual(thresholdUsedByEdge, quadDebug.thresholdUsedByEdge)) {
            return false;
        }
        if (!ValueUtils.areEqual(caliperPoints, quadDebug.caliperPoints)) {
            return false;
        }
        if (!ValueUtils.areEqual(inlierPoints, quadDebug.inlierPoints)) {
            return false;
        }
        if (!ValueUtils.areEqual(caliperRois, quadDebug.caliperRois)) {
            return false;
        }
        if (!ValueUtils.areEqual(pointWeights, quadDebug.pointWeights)) {
            return false;
        }
        if (!ValueUtils.areEqual(caliperDetected, quadDebug.caliperDetected)) {
            return false;
        }
        if (!ValueUtils.areEqual(numCalipersPerEdge, quadDebug.numCalipersPerEdge)) {
            return false;
        }
        if (!ValueUtils.areEqual(allPaperEdgeCandidates, quadDebug.allPaperEdgeCandidates)) {
            return false;
        }
        if (!ValueUtils.areEqual(stripeRejectedCandidates, quadDebug.stripeRejectedCandidates)) {
            return false;
        }
        if (!ValueUtils.areEqual(persistenceRejectedCandidates, quadDebug.persistenceRejectedCandidates)) {
            return false;
        }
        if (!ValueUtils.areEqual(caliperSpanCoverage, quadDebug.caliperSpanCoverage)) {
            return false;
        }
        if (!ValueUtils.areEqual(fittedLines, quadDebug.fittedLines)) {
            return false;
        }
        // The final field's comparison result is returned directly instead of being followed by a
        // `return true`.
        return ValueUtils.areEqual(caliperProfile, quadDebug.caliperProfile);
    }

    /**
     * Folds every field into one int with multiplier 31, in the same order `equals` checks them;
     * Java int overflow wraps silently, so large intermediate values are expected.
     */
    @Override
    public final int hashCode() {
        List list = this.initQuad;
        int i = 0;
        // Example: with `initQuad` null, `result` is 0 * 31 = 0; if `baseInitQuad` then hashes to
        // 5, the next line gives (0 + 5) * 31 = 155.
        int result = (list == null ? 0 : list.hashCode()) * 31;
        list = this.baseInitQuad;
        result = (result + (list == null ? 0 : list.hashCode())) * 31;
        Mat mat = this.objectMask;
        result = (result + (mat == null ? 0 : mat.hashCode())) * 31;
        Double d = this.bestAngleDeg;
        result = (result + (d == null ? 0 : d.hashCode())) * 31;
        d = this.bestScore;
        result = (result + (d == null ? 0 : d.hashCode())) * 31;
        d = this.searchAngleDeg;
        result = (result + (d == null ? 0 : d.hashCode())) * 31;
        d = this.score;
        result = (result + (d == null ? 0 : d.hashCode())) * 31;
        d = this.thresholdUsed;
        result = (result + (d == null ? 0 : d.hashCode())) * 31;
        // The helper calls take the running `result` and the multiplier 31 and return the new
        // running value, continuing the same chain for the primitive and `String` fields.
        result = BuilderUtil.hashDouble(this.initialQuadScale, result, 31);
        result = FieldHashes.hashString(this.initialQuadSource, result, 31);
        result = FieldHashes.hashString(this.scanMode, result, 31);
        result = FieldHashes.hashString(this.quadLineSource, result, 31);
        result = BuilderUtil.hashInt(this.maskWidth, result, 31);
        // No null check is needed for the maps because the constructor always assigns them and
        // they are final; a map's hash is the sum of its entry hashes, so insertion order does not
        // change it.
        result = (this.baseInitialEdgeSegments.hashCode() + result) * 31;
        result = (this.initialEdgeSegments.hashCode() + result) * 31;
        result = (this.bestTangentAngleDegByEdge.hashCode() + result) * 31;
        result = (this.independentTangentScoreByEdge.hashCode() + result) * 31;
        result = BuilderUtil.hashInt(this.independentTangentConflictAdjustmentCount, result, 31);
        // The nullable strings and `Double`s follow the same null-as-0 rule as the fields above.
        String str = this.independentTangentConstraintFailure;
        result = (result + (str == null ? 0 : str.hashCode())) * 31;
        result = (this.independentTangentCandidateCountByEdge.hashCode() + result) * 31;
        d = this.minimumInteriorAngleDeg;
        result = (result + (d == null ? 0 : d.hashCode())) * 31;
        str = this.quadRejectionReason;
        result = (result + (str == null ? 0 : str.hashCode())) * 31;
        str = this.quadDiagnosticReason;
        result = (result + (str == null ? 0 : str.hashCode())) * 31;
        d = this.finalQuadTargetContainmentRatio;
        result = (result + (d == null ? 0 : d.hashCode())) * 31;
        result = (this.thresholdUsedByEdge.hashCode() + result) * 31;
        result = (this.caliperPoints.hashCode() + result) * 31;
        result = (this.inlierPoints.hashCode() + result) * 31;
        result = (this.caliperRois.hashCode() + result) * 31;
        result = (this.pointWeights.hashCode() + result) * 31;
        result = (this.caliperDetected.hashCode() + result) * 31;
        result = (this.numCalipersPerEdge.hashCode() + result) * 31;
        result = (this.allPaperEdgeCandidates.hashCode() + result) * 31;
        result = (this.stripeRejectedCandidates.hashCode() + result) * 31;
        result = (this.persistenceRejectedCandidates.hashCode() + result) * 31;
        result = (this.caliperSpanCoverage.hashCode() + result) * 31;
        // Unlike `caliperProfile`, this field is hashed without a null guard.
        result = (this.fittedLines.hashCode() + result) * 31;
        CaliperProfileSummary profile = this.caliperProfile;
        // The last term is added without a trailing `* 31`, and `i` is always 0, serving as the
        // null contribution.
        return result + (profile != null ? profile.hashCode() : i);
    }

    /**
     * Reads each field into a local once, then appends label/value pairs in declaration order;
     * `StringBuilder.append` prints a null reference as "null".
     */
    @Override
    public final String toString() {
        List initQuad = this.initQuad;
        List baseInitQuad = this.baseInitQuad;
        Mat objectMask = this.objectMask;
        Double bestAngleDeg = this.bestAngleDeg;
        Double bestScore = this.bestScore;
        Double searchAngleDeg = this.searchAngleDeg;
        Double score = this.score;
        Double thresholdUsed = this.thresholdUsed;
        double initialQuadScale = this.initialQuadScale;
        String initialQuadSource = this.initialQuadSource;
        String scanMode = this.scanMode;
        String quadLineSource = this.quadLineSource;
        int conflictAdjustmentCount = this.independentTangentConflictAdjustmentCount;
        String constraintFailure = this.independentTangentConstraintFailure;
        Double minimumInteriorAngleDeg = this.minimumInteriorAngleDeg;
        String quadRejectionReason = this.quadRejectionReason;
        String quadDiagnosticReason = this.quadDiagnosticReason;
        Double containmentRatio = this.finalQuadTargetContainmentRatio;
        List fittedLines = this.fittedLines;
        CaliperProfileSummary caliperProfileSummary = this.caliperProfile;
        // Output has the shape "QuadDebug(initQuad=null, baseInitQuad=null, ...,
        // caliperProfile=null)" for a freshly built instance, with `initialQuadScale` shown as
        // 1.0.
        StringBuilder stringBuilder = new StringBuilder("QuadDebug(initQuad=");
        stringBuilder.append(initQuad);
        stringBuilder.append(", baseInitQuad=");
        stringBuilder.append(baseInitQuad);
        stringBuilder.append(", objectMask=");
        stringBuilder.append(objectMask);
        stringBuilder.append(", bestAngleDeg=");
        stringBuilder.append(bestAngleDeg);
        stringBuilder.append(", bestScore=");
        stringBuilder.append(bestScore);
        stringBuilder.append(", searchAngleDeg=");
        stringBuilder.append(searchAngleDeg);
        stringBuilder.append(", score=");
        stringBuilder.append(score);
        stringBuilder.append(", thresholdUsed=");
        stringBuilder.append(thresholdUsed);
        stringBuilder.append(", initialQuadScale=");
        stringBuilder.append(initialQuadScale);
        stringBuilder.append(", initialQuadSource=");
        stringBuilder.append(initialQuadSource);
        stringBuilder.append(", scanMode=");
        stringBuilder.append(scanMode);
        stringBuilder.append(", quadLineSource=");
        stringBuilder.append(quadLineSource);
        stringBuilder.append(", maskWidth=");
        // `maskWidth` and the maps are read straight from the fields rather than from locals; the
        // printed map text follows each map's insertion order.
        stringBuilder.append(this.maskWidth);
        stringBuilder.append(", baseInitialEdgeSegments=");
        stringBuilder.append(this.baseInitialEdgeSegments);
        stringBuilder.append(", initialEdgeSegments=");
        stringBuilder.append(this.initialEdgeSegments);
        stringBuilder.append(", bestTangentAngleDegByEdge=");
        stringBuilder.append(this.bestTangentAngleDegByEdge);
        stringBuilder.append(", independentTangentScoreByEdge=");
        stringBuilder.append(this.independentTangentScoreByEdge);
        stringBuilder.append(", independentTangentConflictAdjustmentCount=");
        stringBuilder.append(conflictAdjustmentCount);
        stringBuilder.append(", independentTangentConstraintFailure=");
        stringBuilder.append(constraintFailure);
        stringBuilder.append(", independentTangentCandidateCountByEdge=");
        stringBuilder.append(this.independentTangentCandidateCountByEdge);
        stringBuilder.append(", minimumInteriorAngleDeg=");
        stringBuilder.append(minimumInteriorAngleDeg);
        stringBuilder.append(", quadRejectionReason=");
        stringBuilder.append(quadRejectionReason);
        stringBuilder.append(", quadDiagnosticReason=");
        stringBuilder.append(quadDiagnosticReason);
        stringBuilder.append(", finalQuadTargetContainmentRatio=");
        stringBuilder.append(containmentRatio);
        stringBuilder.append(", thresholdUsedByEdge=");
        stringBuilder.append(this.thresholdUsedByEdge);
        stringBuilder.append(", caliperPoints=");
        stringBuilder.append(this.caliperPoints);
        stringBuilder.append(", inlierPoints=");
        stringBuilder.append(this.inlierPoints);
        stringBuilder.append(", caliperRois=");
        stringBuilder.append(this.caliperRois);
        stringBuilder.append(", pointWeights=");
        stringBuilder.append(this.pointWeights);
        stringBuilder.append(", caliperDetected=");
        stringBuilder.append(this.caliperDetected);
        stringBuilder.append(", numCalipersPerEdge=");
        stringBuilder.append(this.numCalipersPerEdge);
        stringBuilder.append(", allPaperEdgeCandidates=");
        stringBuilder.append(this.allPaperEdgeCandidates);
        stringBuilder.append(", stripeRejectedCandidates=");
        stringBuilder.append(this.stripeRejectedCandidates);
        stringBuilder.append(", persistenceRejectedCandidates=");
        stringBuilder.append(this.persistenceRejectedCandidates);
        stringBuilder.append(", caliperSpanCoverage=");
        stringBuilder.append(this.caliperSpanCoverage);
        stringBuilder.append(", fittedLines=");
        stringBuilder.append(fittedLines);
        stringBuilder.append(", caliperProfile=");
        stringBuilder.append(caliperProfileSummary);
        // The closing parenthesis pairs with the one opened in the builder's initial text.
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
