// kotlin.sequences.Sequence under the name the decompiled files use; hands on to kotlin-stdlib.
package x9;

public interface b_2 extends kotlin.sequences.Sequence<Object> {
}
