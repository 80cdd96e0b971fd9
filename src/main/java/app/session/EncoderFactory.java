package app.session;

/**
 * Held by ScreenVideoController, which builds its encoders itself (per CodecType, with the JCodec
 * fallback); nothing is called on it.
 */
public final class EncoderFactory {
}
