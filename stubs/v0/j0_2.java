// CameraX's use-case builders under the name the decompiled files use; R8 merged them into one class (the int is
// 1 ImageAnalysis, 2 ImageCapture, 3 Preview). b = the options, f/g = target rotation, c/d/e = build.
package v0;

public class j0_2 {
    public final e0.w1_2 b = new e0.w1_2();

    public j0_2(int useCase) {
    }

    public final void f(int rotation) {
        b.z(e0.m1_2.j, rotation);
    }

    public final void g(int rotation) {
        b.z(e0.m1_2.j, rotation);
    }

    public final y.o0_2 c() {
        return new y.o0_2(b);
    }

    public final y.y0_2 d() {
        return new y.y0_2(b);
    }

    public final util.PreviewUseCase e() {
        return new util.PreviewUseCase(b);
    }
}
