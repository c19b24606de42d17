// CameraX's EncodedDataImpl under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

public class CodecOutputBuffer {
}
