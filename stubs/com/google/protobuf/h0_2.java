// protobuf-lite's Internal.ProtobufList under the name the decompiled message classes use.
package com.google.protobuf;

import java.util.List;

public interface h0_2<E> extends List<E> {
}
