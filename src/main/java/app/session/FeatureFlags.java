/*
 * Answers whether a named feature is on. An entry in the shared flags map wins; otherwise a
 * built-in default applies. Names found in neither place are off.
 */
package app.session;

import java.util.LinkedHashMap;
import kotlin.jvm.internal.Intrinsics;

public abstract class FeatureFlags {
    /**
     * Raw map of overrides. Values are cast to Boolean when read, so a non-Boolean value throws
     * ClassCastException, and a key mapped to null counts as absent.
     */
    public static final LinkedHashMap flags = new LinkedHashMap();

    public static boolean isEnabled(String flag) {
        // A null name is rejected before any lookup.
        Intrinsics.checkNotNullParameter(flag, "flag");
        Boolean bool = (Boolean) flags.get(flag);
        if (bool != null) {
            return bool.booleanValue();
        }
        // Each case label is the String hashCode of the name that the case then confirms with
        // equals. Adding a default needs both parts, and a hash match with a different name falls
        // through to false.
        switch (flag.hashCode()) {
            case -1875269509:
                if (flag.equals("atomic_file_operations")) {
                    return true;
                }
                break;
            case -1681910103:
                if (flag.equals("thread_safe_video_handler")) {
                    return true;
                }
                break;
            case -1398241271:
                if (flag.equals("smart_upload_queue")) {
                    return true;
                }
                break;
            case -1242848412:
                if (flag.equals("modular_file_processor")) {
                    return true;
                }
                break;
            case -939409196:
                if (flag.equals("unified_memory_management")) {
                    return true;
                }
                break;
            case -250851138:
                if (flag.equals("enhanced_session_bundler")) {
                    return true;
                }
                break;
            case 106185857:
                if (flag.equals("cancel_gateway_enabled")) {
                    return true;
                }
                break;
            case 147157014:
                if (flag.equals("session_state_manager")) {
                    return true;
                }
                break;
            case 302368265:
                if (flag.equals("self_healing_enabled")) {
                    return true;
                }
                break;
            case 487770149:
                if (flag.equals("auto_recovery")) {
                    return true;
                }
                break;
            case 810716385:
                // The result of equals is discarded here, so crash_safe_video defaults to false,
                // the same as an unknown name.
                flag.equals("crash_safe_video");
                break;
            case 1428767708:
                if (flag.equals("advanced_telemetry")) {
                    return true;
                }
                break;
            case 1963432832:
                if (flag.equals("streaming_encryption")) {
                    return true;
                }
                break;
        }
        return false;
    }
}
