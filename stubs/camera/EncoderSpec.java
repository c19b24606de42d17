// A CameraX video encoder profile under the name the decompiled files use; only library code that no job reaches uses it.
package camera;

public class EncoderSpec {
}
