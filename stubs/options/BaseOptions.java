// MediaPipe tasks' BaseOptionsProto.BaseOptions message under the name the decompiled options class uses (no field of it is named in the files).
package options;

public final class BaseOptions {
}
