// Library value handed to an entry processor by the decompiled code (type only).
package processing;

public class CameraFlags {
}
