/*
 * Turns bytes into text with four shared strategies: standard or URL-safe Base64, the alternate
 * codec, or UTF-8.
 */
package encoding.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import util.AlternateCodec;

public interface Encoder
{
	public static Encoder BASE64 = new Encoder() {
		@Override
		public String encode(byte[] bs) {
			// NO_WRAP keeps the output on one line, with no inserted line breaks.
			return Base64.encodeToString(bs, Base64.NO_WRAP);
		}
	};

	public static Encoder BASE64_URL_SAFE = new Encoder() {
		@Override
		public String encode(byte[] bs) {
			return Base64.encodeToString(bs, Base64.NO_WRAP | Base64.URL_SAFE);
		}
	};

	public static Encoder ALTERNATE = new Encoder() {
		@Override
		public String encode(byte[] bs) {
			// A null array gives null instead of reaching the codec.
			return bs == null ? null : AlternateCodec.encode(bs, false);
		}
	};

	public static Encoder UTF8 = new Encoder() {
		@Override
		public String encode(byte[] bs) {
			return new String(bs, StandardCharsets.UTF_8);
		}
	};

	String encode(byte[] bs);
}
