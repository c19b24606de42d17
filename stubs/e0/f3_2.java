// CameraX's UseCaseConfig Boolean option under the name the decompiled files use.
package e0;

public interface f3_2 {
    g_2 B = new g_2("camerax.core.useCase.zslDisabled");
}
