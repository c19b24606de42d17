/*
 * Immutable pair of millisecond timings, an elapsed total and a delta, with value equality over
 * both fields and a readable toString.
 */
package app.vision;

public final class DebugTiming {
    public final long elapsedMs;
    public final long deltaMs;

    public DebugTiming(final long elapsedMs, final long deltaMs) {
        this.elapsedMs = elapsedMs;
        this.deltaMs = deltaMs;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DebugTiming)) {
            return false;
        }
        return this.elapsedMs == ((DebugTiming)other).elapsedMs && this.deltaMs == ((DebugTiming)other).deltaMs;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as 31 * hash(elapsedMs) + hash(deltaMs), which agrees with equals;
        // for elapsedMs 2 and deltaMs 3 this gives 31 * 2 + 3 = 65.
        final int hashCode = Long.hashCode(this.elapsedMs);
        return Long.hashCode(this.deltaMs) + hashCode * 31;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("DebugTiming(elapsedMs=");
        sb.append(this.elapsedMs);
        sb.append(", deltaMs=");
        sb.append(this.deltaMs);
        sb.append(')');
        return sb.toString();
    }
}
