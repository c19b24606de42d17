// protobuf-lite's Parser under the name the decompiled message classes use.
package com.google.protobuf;

public interface e1_2 {
}
