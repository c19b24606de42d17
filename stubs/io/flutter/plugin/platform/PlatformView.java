// Stand-in for Flutter's PlatformView: a native view that the Flutter engine embeds.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
