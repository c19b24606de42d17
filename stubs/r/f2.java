// CameraX's SynchronizedCaptureSessionBaseImpl under the name the decompiled files use; only library code that no job reaches uses it.
package r;

public class f2 {
}
