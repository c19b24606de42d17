// Stand-in for Flutter's FlutterActivity (no Flutter engine here): onCreate makes the engine, shows the platform views' container and calls configureFlutterEngine; its lifecycle q comes from d.h_2.
package host;

import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;

public abstract class HostActivity extends d.h_2 {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        setContentView(flutterEngine.getPlatformViewsController().container);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
