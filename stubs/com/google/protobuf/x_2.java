// protobuf-lite's DefaultInstanceBasedParser under the name the decompiled message classes use: holds the message type's default instance.
package com.google.protobuf;

public final class x_2 implements e1_2 {
    public final c0_2 defaultInstance;

    public x_2(c0_2 defaultInstance) {
        this.defaultInstance = defaultInstance;
    }
}
