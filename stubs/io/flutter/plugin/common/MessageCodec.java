// Stand-in for Flutter's MessageCodec: the stand-in engine hands messages over as objects, so nothing is encoded.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
