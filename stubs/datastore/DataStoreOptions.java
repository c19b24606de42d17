// androidx DataStore's preferencesDataStore delegate under the name the decompiled code uses: the store's name.
package datastore;

public final class DataStoreOptions {
    public final String name;

    public DataStoreOptions(String name) {
        this.name = name;
    }
}
