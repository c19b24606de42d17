// Gson's ObjectConstructor under the name the decompiled files use; hands on to gson.
package gson;

public interface ObjectConstructor extends com.google.gson.internal.ObjectConstructor<Object> {
}
