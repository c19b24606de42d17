/*
 * Holds one edge-detection result as three final references (a quad list, an initial quad list and
 * a QuadDebug) and gives it value semantics, with equality, hashing and the string form each
 * covering all three fields.
 */
package app.vision;

import java.util.List;

import checks.ValueUtils;

public final class EdgeDetection {
    public final List quad;
    public final List initQuad;
    public final QuadDebug debug;

    public EdgeDetection(List quad, List initQuad, QuadDebug debug) {
        this.quad = quad;
        this.initQuad = initQuad;
        this.debug = debug;
    }

    public final QuadDebug getDebug() {
        return this.debug;
    }

    public final List getQuad() {
        return this.quad;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EdgeDetection)) {
            return false;
        }
        final EdgeDetection that = (EdgeDetection) other;
        if (!ValueUtils.areEqual(this.quad, that.quad)) {
            return false;
        }
        if (!ValueUtils.areEqual(this.initQuad, that.initQuad)) {
            return false;
        }
        return ValueUtils.areEqual(this.debug, that.debug);
    }

    @Override
    public final int hashCode() {
        // Folds the fields as (quad*31 + initQuad)*31 + debug, with a null list counting as 0;
        // with hashes 1, 2 and 3 that is (31 + 2)*31 + 3 = 1026.
        List list = this.quad;
        int initQuadHash = 0;
        int quadHash = (list == null ? 0 : list.hashCode()) * 31;
        List initList = this.initQuad;
        if (initList != null) {
            initQuadHash = initList.hashCode();
        }
        return this.debug.hashCode() + ((quadHash + initQuadHash) * 31);
    }

    @Override
    public final String toString() {
        return "EdgeDetection(quad=" + this.quad + ", initQuad=" + this.initQuad + ", debug=" + this.debug + ")";
    }
}
