// Library value with an int tag, produced by the decompiled ObjectFactory's kinds 0 to 4.
package app.capture;

public final class IndexedProvider {
    public final int index;

    public IndexedProvider(int index) {
        this.index = index;
    }
}
