// A camera2 RequestMonitor listener of CameraX under the name the decompiled files use; only library code that no job reaches uses it.
package recording;

public class RequestListener {
}
