// R8's merged class of the recognition's sort orders under the name QuadDetector uses; one class with
// sorting.ProjectionFn.
package support;

import sorting.ProjectionFn;

public final class IndexedComparator extends ProjectionFn {
    public IndexedComparator(int kind) {
        super(kind);
    }
}
