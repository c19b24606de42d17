// kotlin.sequences.SequencesKt.asSequence(Iterator) under the name the decompiled files use (M); hands on to kotlin-stdlib.
package x9;

import java.util.Iterator;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class c_2 {
    private c_2() {
    }

    public static b_2 M(Iterator iterator) {
        Sequence<Object> sequence = SequencesKt.asSequence((Iterator<Object>) iterator);
        return sequence::iterator;
    }
}
