// A Flutter TextureRegistry.SurfaceProducer callback under the name the decompiled files use; only library code that no job reaches uses it.
package io.flutter.view;

public interface o {
    void g();
}
