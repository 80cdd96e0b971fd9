/*
 * Reports whether any installed encoder supporting the given MIME type runs in hardware. On
 * Android 10 and later it asks the codec directly. On earlier versions it treats codecs whose
 * lowercase names start with "omx.google." or "c2.android." as software and all others as
 * hardware.
 */
package app.session;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.Locale;

public final class CodecSupport {
    public static boolean isHardwareEncoderAvailable(String mimeType) {
        for(MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                // getCapabilitiesForType throws IllegalArgumentException for a type the codec does
                // not support, so that codec is skipped.
                try {
                    if (info.getCapabilitiesForType(mimeType) != null) {
                        boolean hardwareAccelerated;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            hardwareAccelerated = info.isHardwareAccelerated();
                        } else {
                            String lower = info.getName().toLowerCase(Locale.ROOT);
                            hardwareAccelerated = !lower.startsWith("omx.google.") && !lower.startsWith("c2.android.");
                        }

                        if (hardwareAccelerated) {
                            return true;
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        // Reached when the codec list is empty or no encoder qualified.
        return false;
    }
}
