package app.session;

import java.util.HashSet;

/**
 * Model-name sets, filled once when the class loads.
 */
public final class DeviceQuirks {
    public static final HashSet blockedModels = new HashSet();
    public static final HashSet tabletModels = new HashSet();

    static {
        tabletModels.add("Nexus 10");
        blockedModels.add("SM-G93");
    }
}
