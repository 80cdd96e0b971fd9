package app.session;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLUtils;


import com.uxcam.screenaction.log.Verbose;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The hardware encoder for devices whose input Surface cannot be drawn with a Canvas: each frame's
 * bitmap is uploaded as an OpenGL ES texture and drawn onto an EGL window surface (EglWindowSurface)
 * around the codec's input Surface. The codec, its drain into the VideoSink, the end of stream and
 * the report of the file are those of MediaCodecSurfaceEncoder, which this encoder drives.
 */
public final class MediaCodecGlEncoder implements ScreenRecorder {
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    // x, y, s, t for a triangle strip over the whole surface; t runs down the bitmap's rows.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f,
    };

    public final RecordingConfig config;
    public final RecordingController2 callback;
    public final EncodingTelemetry stats;
    public final MediaCodecSurfaceEncoder codec;
    public EglWindowSurface eglSurface;
    public final FloatBuffer quad;
    public int program;
    public int texture;

    public MediaCodecGlEncoder(RecordingConfig config, RecordingController2 callback, EncodingTelemetry stats) {
        this.config = config;
        this.callback = callback;
        this.stats = stats;
        this.codec = new MediaCodecSurfaceEncoder(config, callback, stats);
        this.quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.quad.put(QUAD).position(0);
    }

    @Override
    public void setCallback(EncoderCallback encoderCallback) {
        codec.setCallback(encoderCallback);
    }

    @Override
    public void start() {
        resume();
    }

    /** Configures and starts the codec, then wraps its input Surface in an EGL window surface. */
    @Override
    public void resume() {
        codec.resume();
        if (codec.inputSurface == null || eglSurface != null) {
            return;
        }
        try {
            eglSurface = new EglWindowSurface(codec.inputSurface);
        } catch (RuntimeException e) {
            Verbose.debugE("EGL setup failed: " + e.getMessage(), Verbose.LogTag.SCREEN_RECORDING);
            if (codec.listener != null) {
                codec.listener.onError(e);
            }
        }
    }

    @Override
    public void encodeFrame(FramePacket framePacket) {
        EglWindowSurface surface = this.eglSurface;
        if (!codec.started.get() || codec.released.get() || surface == null) {
            callback.setState(framePacket);
            return;
        }
        long startMs = System.currentTimeMillis();
        try {
            synchronized (this) {
                // The context is made current on the calling thread for this frame only, since
                // frames arrive on the scheduler's worker threads.
                EGL14.eglMakeCurrent(surface.display, surface.eglSurface, surface.eglSurface, surface.context);
                try {
                    drawFrame(framePacket.bitmap);
                    long presentationTimeUs = MediaCodecSurfaceEncoder.presentationTimeUs(framePacket);
                    synchronized (codec.presentationTimes) {
                        codec.presentationTimes.add(presentationTimeUs);
                    }
                    surface.setPresentationTime(presentationTimeUs * 1000L);
                    surface.swapBuffers();
                } finally {
                    EGL14.eglMakeCurrent(surface.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                }
            }
            codec.drainEncoder3(false);
            if (stats != null) {
                stats.frameCount.incrementAndGet();
                stats.encodeTimeTotal.addAndGet(System.currentTimeMillis() - startMs);
            }
        } catch (Exception e) {
            Verbose.debugE("Failed to encode frame with GL: " + e, Verbose.LogTag.SCREEN_RECORDING);
            AnalyticsEventBuilder eventBuilder = new AnalyticsEventBuilder().event("MediaCodecGlEncoder::encodeFrame()");
            eventBuilder.add("reason", e.getMessage());
            eventBuilder.send(2);
        } finally {
            callback.setState(framePacket);
        }
    }

    private void drawFrame(Bitmap bitmap) {
        if (program == 0) {
            program = buildProgram();
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glViewport(0, 0, config.width, config.height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // A frame without a bitmap (a black frame of a pause) stays black.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private static int buildProgram() {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("GL program link failed: " + log);
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("GL shader compile failed: " + log);
        }
        return shader;
    }

    /** Ends the stream and reports the file, as the surface encoder does. */
    @Override
    public void stop() {
        codec.stop();
    }

    /** Once: ends the stream if still running, frees the EGL surface, then the codec and sink. */
    @Override
    public void release() {
        if (codec.released.get()) {
            return;
        }
        codec.stop();
        synchronized (this) {
            EglWindowSurface surface = this.eglSurface;
            if (surface != null) {
                try {
                    surface.release();
                } catch (Exception e) {
                    Verbose.debugE("Failed to release EGL surface: " + e.getMessage(), Verbose.LogTag.SCREEN_RECORDING);
                }
                this.eglSurface = null;
                codec.inputSurface = null;
            }
        }
        codec.release();
    }
}
