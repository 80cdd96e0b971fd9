/*
 * Static sets of device model names, filled once when the class loads, for model-specific
 * handling.
 */
package app.session;

import java.util.HashSet;

public final class DeviceQuirks {
    public static final HashSet glRequiredModels = new HashSet();
    public static final HashSet mediaCodecDeniedModels = new HashSet();

    static {
        mediaCodecDeniedModels.add("Nexus 10");
        glRequiredModels.add("SM-G93");
    }
}
