package app.bridge;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Adds three types to StandardMessageCodec. Bytes 128, 129 and 130 written on encode read back as -128,
 * -127 and -126, since Java bytes are signed (128 - 256 = -128). Each pair must change together.
 */
final class MessageCodec extends StandardMessageCodec {
    public static final MessageCodec INSTANCE = new MessageCodec();

    private MessageCodec() {
    }

    @Override // io.flutter.plugin.common.StandardMessageCodec
    protected final Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case -128:
                return ConfigMessage.fromList((ArrayList) readValue(buffer));
            case -127:
                return ScopeMessage.fromList((ArrayList) readValue(buffer));
            case -126:
                return CredentialResult.fromList((ArrayList) readValue(buffer));
            default:
                return super.readValueOfType(type, buffer);
        }
    }

    @Override // io.flutter.plugin.common.StandardMessageCodec
    protected final void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof ConfigMessage) {
            stream.write(128);
            // The payload is toList() encoded recursively, read back by readValue() as a list.
            writeValue(stream, ((ConfigMessage) value).toList());
        } else if (value instanceof ScopeMessage) {
            stream.write(129);
            writeValue(stream, ((ScopeMessage) value).toList());
        } else if (value instanceof CredentialResult) {
            stream.write(130);
            writeValue(stream, ((CredentialResult) value).toList());
        } else {
            super.writeValue(stream, value);
        }
    }
}
