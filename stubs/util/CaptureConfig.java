// CameraX's DynamicRange under the name the decompiled files use; only library code that no job reaches uses it.
package util;

public class CaptureConfig {
}
