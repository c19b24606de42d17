// CameraX's Quirks (a device's quirks) under the name the decompiled files use; only library code that no job reaches uses it.
package state;

public final class StateValue {
    public Object get(Class<?> type) {
        return null;
    }
}
