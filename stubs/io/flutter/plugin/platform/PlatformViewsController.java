// Stand-in for Flutter's PlatformViewsController (no Flutter engine here): the Dart side creates and disposes platform views by direct call; each view fills the host's content view.
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.HashMap;
import java.util.Map;

public final class PlatformViewsController implements PlatformViewRegistry {
    public final FrameLayout container;
    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public PlatformViewsController(Context context) {
        this.context = context;
        this.container = new FrameLayout(context);
    }

    public PlatformViewRegistry getRegistry() {
        return this;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    public PlatformView createView(String viewType, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        if (views.containsKey(viewId)) {
            throw new IllegalStateException("Trying to create an already created platform view, view id: " + viewId);
        }
        PlatformView view = factory.create(context, viewId, args);
        views.put(viewId, view);
        container.addView(view.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void disposeView(int viewId) {
        PlatformView view = views.remove(viewId);
        // An unknown or already disposed id is silently ignored here, while Flutter's
        // PlatformViewsController logs an error for it.
        if (view != null) {
            container.removeView(view.getView());
            view.dispose();
        }
    }

    public void disposeAllViews() {
        for (Integer viewId : views.keySet().toArray(new Integer[0])) {
            disposeView(viewId);
        }
    }
}
