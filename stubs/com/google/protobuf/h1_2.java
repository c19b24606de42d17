// protobuf-lite's ProtobufArrayList under the name the decompiled message classes use; r is the shared empty immutable list.
package com.google.protobuf;

import java.util.ArrayList;
import java.util.Collection;

public final class h1_2<E> extends b_2<E> {
    public static final h0_2 r = immutableEmpty();

    private final ArrayList<E> elements;

    public h1_2(Collection<? extends E> elements) {
        this.elements = new ArrayList<>(elements);
    }

    private static h0_2 immutableEmpty() {
        h1_2 list = new h1_2(new ArrayList());
        list.o = false;
        return list;
    }

    @Override
    public E get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int index, E element) {
        ensureIsMutable();
        elements.add(index, element);
        modCount++;
    }

    @Override
    public E set(int index, E element) {
        ensureIsMutable();
        return elements.set(index, element);
    }

    @Override
    public E remove(int index) {
        ensureIsMutable();
        modCount++;
        return elements.remove(index);
    }
}
