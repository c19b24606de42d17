// CameraX's Preview.Builder under the name the decompiled files use.
package video;

public class CameraSelectorBuilder extends v0.j0_2 {
    public CameraSelectorBuilder(int useCase) {
        super(useCase);
    }

    public final util.PreviewUseCase build() {
        return e();
    }
}
