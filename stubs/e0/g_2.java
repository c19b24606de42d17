// CameraX's Config.Option (an option key) under the name the decompiled files use.
package e0;

public class g_2 {
    public final String id;

    public g_2(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
