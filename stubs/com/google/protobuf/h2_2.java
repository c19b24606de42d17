// protobuf-lite's WireFormat.FieldType under the name the decompiled message classes use (only the type they name).
package com.google.protobuf;

public enum h2_2 {
    MESSAGE
}
