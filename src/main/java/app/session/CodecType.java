package app.session;

/**
 * The encoder backends a recording can use. CodecSelector picks one; ScreenVideoController builds
 * the matching ScreenRecorder and falls back to JCODEC when a hardware one fails.
 */
public enum CodecType {
    /** MediaCodec fed through its input Surface (MediaCodecSurfaceEncoder). */
    EGL_H264,
    /** MediaCodec fed through an EGL window surface drawn with OpenGL ES (MediaCodecGlEncoder). */
    NATIVE_H264,
    /** Software H.264 with JCodec (VideoEncoder). */
    JCODEC
}
