// kotlin.ranges.IntProgression under the name the decompiled files use; its iterator is v9.b_2. Hands on to kotlin-stdlib.
package v9;

import kotlin.ranges.IntProgression;

public class a_2 extends IntProgression {
    public a_2(int first, int last, int step) {
        super(first, last, step);
    }

    public static a_2 of(IntProgression progression) {
        return new a_2(progression.getFirst(), progression.getLast(), progression.getStep());
    }

    @Override
    public b_2 iterator() {
        return new b_2(super.iterator());
    }
}
