// CameraX's FutureCallback under the name the decompiled files use (r = onSuccess, n = onFailure); only library code that no job reaches uses it.
package i0;

public interface c_2 {
    void r(Object result);

    void n(Throwable error);
}
