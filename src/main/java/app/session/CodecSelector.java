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
        boolean z = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT);
        boolean z2 = !CodecSupport.isHardwareEncoderAvailable("video/avc");
        this.denylist.getClass();
        boolean contains = DeviceQuirks.tabletModels.contains(Build.MODEL);
        this.denylist.getClass();
        boolean z3 = true;
        if (!DeviceQuirks.blockedModels.contains(Build.MODEL) && !Build.MODEL.startsWith("SM-G93")) {
            z3 = false;
        }
        Verbose.debugD("CodecSelector: isEmulator=" + z + " hasHwEncoder=" + (!z2) + " isMediaCodecDenied=" + contains + " requiresGL=" + z3 + " apiLevel=" + Build.VERSION.SDK_INT, Verbose.LogTag.SCREEN_RECORDING);
        // Tablet models always get JCODEC. Emulators get it only when no hardware AVC encoder
        // exists. Otherwise, blocked models and SM-G93 prefixes take the GL path.
        return contains ? CodecType.JCODEC : (z && z2) ? CodecType.JCODEC : z3 ? CodecType.NATIVE_H264 : CodecType.EGL_H264;
    }
}
