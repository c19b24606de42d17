// media3's DefaultHttpDataSource.Factory under the name the decompiled video_player code uses: s is the user agent, q allows cross-protocol redirects, r holds the default request properties.
package j4;

public final class e_2 {
    public final int kind;
    public String s;
    public boolean q;
    public final j0.l_2 r = new j0.l_2();

    public e_2(int kind) {
        this.kind = kind;
    }
}
