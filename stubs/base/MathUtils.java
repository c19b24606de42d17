// androidx.core's WindowInsetsControllerCompat.Impl under the name the decompiled files use (light status and navigation bars); hands on to androidx.core.
package base;

import androidx.core.view.WindowInsetsControllerCompat;

public final class MathUtils {
    private final WindowInsetsControllerCompat controller;

    public MathUtils(WindowInsetsControllerCompat controller) {
        this.controller = controller;
    }

    public void setLightStatusBars(boolean light) {
        controller.setAppearanceLightStatusBars(light);
    }

    public void setLightNavigationBars(boolean light) {
        controller.setAppearanceLightNavigationBars(light);
    }
}
