/*
 * Picks the video encoding backend for the running device from Build properties, a hardware AVC
 * encoder probe and two model lists held statically in DeviceQuirks. selectCodec computes all four
 * inputs first and logs them in one debug line, so the log shows why a backend was chosen.
 */
package app.session;

import android.os.Build;

import com.uxcam.screenaction.log.Verbose;

public final class CodecSelector {
    public final CodecSupport encoderProbe = new CodecSupport();
    public final DeviceQuirks denylist = new DeviceQuirks();
    /** The format every backend records in. */
    public final String mimeType = "video/avc";

    public CodecSelector() {
    }

    public final CodecType selectCodec() {
        this.denylist.getClass();
        // Heuristic emulator check on fingerprint, model, manufacturer, brand with device, and
        // product strings; any single match makes it true.
        boolean isEmulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT);
        boolean noHardwareEncoder = !CodecSupport.isHardwareEncoderAvailable("video/avc");
        this.denylist.getClass();
        // Exact, case-sensitive match of the model name against the denied set.
        boolean isMediaCodecDenied = DeviceQuirks.mediaCodecDeniedModels.contains(Build.MODEL);
        this.denylist.getClass();
        boolean requiresGL = true;
        // requiresGL stays true only for listed models or names starting SM-G93; any other model
        // clears it and, unless caught earlier, gets EGL_H264.
        if (!DeviceQuirks.glRequiredModels.contains(Build.MODEL) && !Build.MODEL.startsWith("SM-G93")) {
            requiresGL = false;
        }
        Verbose.debugD("CodecSelector: isEmulator=" + isEmulator + " hasHwEncoder=" + (!noHardwareEncoder) + " isMediaCodecDenied=" + isMediaCodecDenied + " requiresGL=" + requiresGL + " apiLevel=" + Build.VERSION.SDK_INT, Verbose.LogTag.SCREEN_RECORDING);
        // Models denied MediaCodec always get JCODEC. Emulators get it only when no hardware AVC
        // encoder exists. Otherwise, models that require GL and SM-G93 prefixes take the GL path.
        return isMediaCodecDenied ? CodecType.JCODEC : (isEmulator && noHardwareEncoder) ? CodecType.JCODEC : requiresGL ? CodecType.NATIVE_H264 : CodecType.EGL_H264;
    }
}
