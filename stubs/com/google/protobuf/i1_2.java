// protobuf-lite's RawMessageInfo under the name the decompiled message classes use: the default instance, the info string and the field objects.
package com.google.protobuf;

public final class i1_2 {
    public final c0_2 defaultInstance;
    public final String info;
    public final Object[] objects;

    public i1_2(c0_2 defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
