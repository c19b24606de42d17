// An input-buffer observer of CameraX's EncoderImpl under the name the decompiled files use; only library code that no job reaches uses it.
package app.task;

public class ListenerSet {
}
