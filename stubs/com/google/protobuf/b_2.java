// protobuf-lite's AbstractProtobufList under the name the decompiled message classes use: a list that refuses changes once made immutable (o false).
package com.google.protobuf;

import java.util.AbstractList;

public abstract class b_2<E> extends AbstractList<E> implements h0_2<E> {
    public boolean o = true;

    protected final void ensureIsMutable() {
        if (!o) {
            throw new UnsupportedOperationException();
        }
    }
}
