// CameraX's Observable.Observer under the name the decompiled files use; only library code that no job reaches uses it.
package app.camera;

public interface CaptureRequest {
    void onResult(Object value);

    void onError(Throwable error);
}
