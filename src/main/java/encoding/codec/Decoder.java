/*
 * Turns text into bytes with four shared, stateless strategies the caller picks by constant:
 * standard Base64, URL-safe Base64, the alternate codec and plain UTF-8.
 */
package encoding.codec;

import android.util.Base64;

import encoding.CodecException;

import java.nio.charset.StandardCharsets;

import app.orientation.ErrorFormatter;

import util.AlternateCodec;

public interface Decoder {
    Decoder BASE64 = new Decoder() {
        @Override
        public byte[] decode(String encoded) throws CodecException {
            try {
                return Base64.decode(encoded, Base64.DEFAULT);
            } catch (Exception e) {
                throw new CodecException(ErrorFormatter.format(e, "Base64 decode fail : "));
            }
        }
    };

    Decoder BASE64_URL_SAFE = new Decoder() {
        @Override
        public byte[] decode(String encoded) throws CodecException {
            try {
                // URL_SAFE reads '-' and '_' where standard Base64 uses '+' and '/'.
                return Base64.decode(encoded, Base64.DEFAULT | Base64.URL_SAFE);
            } catch (Exception e) {
                throw new CodecException(ErrorFormatter.format(e, "Base64 decode fail : "));
            }
        }
    };

    Decoder ALTERNATE = new Decoder() {
        @Override
        public byte[] decode(String encoded) throws CodecException {
            return AlternateCodec.decode(encoded);
        }
    };

    Decoder UTF8 = new Decoder() {
        @Override
        public byte[] decode(String encoded) {
            // Only takes the string's UTF-8 bytes, so no CodecException can arise here.
            return encoded.getBytes(StandardCharsets.UTF_8);
        }
    };

    byte[] decode(String encoded) throws CodecException;
}
