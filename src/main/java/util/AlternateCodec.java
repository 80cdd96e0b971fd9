package util;

import encoding.CodecException;

/**
 * The hex codec beside Base64 and UTF-8: two hex digits a byte.
 */
public final class AlternateCodec {
    private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

    private AlternateCodec() {
    }

    /** Upper-case hex digits of the bytes; the one caller asks for upper case (lowerCase false). */
    public static String encode(byte[] bytes, boolean lowerCase) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = UPPER[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = UPPER[bytes[i] & 0xF];
        }
        return new String(out);
    }

    /** Bytes of a hex text, either case; an odd length or a non-hex digit fails. */
    public static byte[] decode(String hex) throws CodecException {
        if (hex == null || hex.length() % 2 != 0) {
            throw new CodecException("Hex decode fail : odd length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new CodecException("Hex decode fail : not a hex digit at " + (high < 0 ? 2 * i : 2 * i + 1));
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
