// MediaPipe's MPImage under the name the decompiled pose code uses: an image container with its size.
package n7;

public final class e_2 {
    public final d_2 container;
    public final int width;
    public final int height;

    public e_2(d_2 container, int width, int height) {
        this.container = container;
        this.width = width;
        this.height = height;
    }
}
