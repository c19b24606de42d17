// protobuf-lite's GeneratedMessageLite.GeneratedExtension under the name the decompiled message classes use: an extension field of a containing message type.
package com.google.protobuf;

public final class b0_2 {
    public final c0_2 containingTypeDefaultInstance;
    public final Object defaultValue;
    public final c0_2 messageDefaultInstance;
    public final int number;
    public final h2_2 type;

    public b0_2(c0_2 containingTypeDefaultInstance, Object defaultValue, c0_2 messageDefaultInstance, int number, h2_2 type) {
        this.containingTypeDefaultInstance = containingTypeDefaultInstance;
        this.defaultValue = defaultValue;
        this.messageDefaultInstance = messageDefaultInstance;
        this.number = number;
        this.type = type;
    }
}
