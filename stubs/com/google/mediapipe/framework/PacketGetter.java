// MediaPipe's PacketGetter (no MediaPipe runtime here): reads image lists (lists of n7.e_2) and proto values held by packets.
package com.google.mediapipe.framework;

import java.nio.ByteBuffer;
import java.util.List;

public final class PacketGetter {
    private PacketGetter() {
    }

    public static int d(Packet packet) {
        return ((n7.e_2) ((List) packet.value).get(0)).width;
    }

    public static int a(Packet packet) {
        return ((n7.e_2) ((List) packet.value).get(0)).height;
    }

    public static int c(Packet packet) {
        return ((List) packet.value).size();
    }

    public static boolean b(Packet packet, ByteBuffer[] buffers) {
        List images = (List) packet.value;
        if (images.size() != buffers.length) {
            return false;
        }
        for (int i = 0; i < buffers.length; i++) {
            ByteBuffer source = ((n7.e_2) images.get(i)).container.buffer.duplicate();
            source.rewind();
            if (source.remaining() > buffers[i].remaining()) {
                return false;
            }
            buffers[i].put(source);
            buffers[i].rewind();
        }
        return true;
    }

    /**
     * The parser is ignored and the value is returned as it stands, cast to the caller's type;
     * MediaPipe instead parses the packet's serialized proto with it.
     */
    public static <T> T e(Packet packet, com.google.protobuf.e1_2 parser) {
        return (T) packet.value;
    }
}
