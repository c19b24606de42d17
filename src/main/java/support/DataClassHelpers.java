// The outlines that R8 made of the app's data-class hashCode and toString; one class with hashing.FieldHashes.
package support;

import hashing.FieldHashes;

public final class DataClassHelpers extends FieldHashes {
    private DataClassHelpers() {
    }

    public static int hashLong(long value, int hash, int multiplier) {
        return mixLong(value, hash, multiplier);
    }
}
