// media3's PositionHolder (also the clipping-configuration builder the decompiled code merges with it), under the name those files use: a is the position.
package j2;

public class s_2 {
    public long a;
}
