// Stand-in for the Flutter engine's message codec interface: turns a value into bytes and back.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    /** A null buffer decodes to null. */
    T decodeMessage(ByteBuffer message);
}
