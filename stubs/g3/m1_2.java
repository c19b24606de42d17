// media3's TrackGroupArray under the name the decompiled media code uses: a is the length, a(i) the group at i.
package g3;

public final class m1_2 {
    public final int a;
    private final j2.t0_2[] groups;

    public m1_2(j2.t0_2[] groups) {
        this.groups = groups;
        this.a = groups.length;
    }

    public j2.t0_2 a(int index) {
        return groups[index];
    }
}
