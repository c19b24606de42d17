// protobuf-lite's MessageLiteOrBuilder under the name the decompiled builders use.
package com.google.protobuf;

public interface y0_2 {
    c0_2 a();
}
