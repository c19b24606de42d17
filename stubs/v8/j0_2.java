// The result callback of Flutter's camera_android_camerax ResultCompat under the name the decompiled files use; only library code that no job reaches uses it.
package v8;

public interface j0_2 {
}
