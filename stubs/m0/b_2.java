// A library state holder under the name the decompiled files use: a is its pending flag.
package m0;

public final class b_2 {
    public boolean a;
}
