package app.bridge;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Adds two types to the v2.G_2 codec. Bytes 128 and 129 written on encode read back as -128 and
 * -127, since Java bytes are signed (128 - 256 = -128). Each pair must change together.
 */
final class MessageCodec extends v2.G_2 {
    public static final MessageCodec INSTANCE = new MessageCodec();

    private MessageCodec() {
    }

    @Override // v2.G_2
    protected final Object f(byte type, ByteBuffer buffer) {
        switch (type) {
            case -128:
                return ConfigMessage.fromList((ArrayList) e(buffer));
            case -127:
                return ScopeMessage.fromList((ArrayList) e(buffer));
            default:
                return super.f(type, buffer);
        }
    }

    @Override // v2.G_2
    protected final void k(ByteArrayOutputStream stream, Object value) {
        if (value instanceof ConfigMessage) {
            stream.write(128);
            // The payload is toList() encoded recursively, read back by e() as a list.
            k(stream, ((ConfigMessage) value).toList());
        } else if (value instanceof ScopeMessage) {
            stream.write(129);
            k(stream, ((ScopeMessage) value).toList());
        } else {
            super.k(stream, value);
        }
    }
}
