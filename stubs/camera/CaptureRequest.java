// CameraX's Observable.Observer under the name the decompiled files use; only library code that no job reaches uses it.
package camera;

public interface CaptureRequest extends app.camera.CaptureRequest {
}
