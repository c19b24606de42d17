// A CameraX processing Runnable under the name the decompiled files use; only library code that no job reaches uses it.
package o0;

public class i_2 implements Runnable {
    @Override
    public void run() {
    }
}
