// protobuf-lite's AbstractMessageLite role under the name the decompiled message classes use: the common type of messages and their builders.
package com.google.protobuf;

public interface a_2 {
}
