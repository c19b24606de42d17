// A library value under the name the decompiled files use; only library code that no job reaches uses it.
package flow;

public class CameraOutput {
}
