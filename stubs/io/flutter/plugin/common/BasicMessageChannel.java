// Stand-in for the Flutter engine's basic message channel: a named channel on a BinaryMessenger
// whose messages and replies are encoded with a MessageCodec.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends message on this channel; callback, when given, gets the decoded reply. */
    public void send(T message, Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message), callback == null ? null : reply -> callback.reply(decode(reply)));
    }

    /** Registers handler for messages on this channel; null clears it. */
    public void setMessageHandler(MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null
                : (message, reply) -> handler.onMessage(decode(message), value -> reply.reply(codec.encodeMessage(value))));
    }

    private T decode(ByteBuffer buffer) {
        if (buffer != null) {
            buffer.rewind();
        }
        return codec.decodeMessage(buffer);
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
