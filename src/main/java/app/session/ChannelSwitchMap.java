/*
 * Builds a lookup table used by switch statements over BuildType, indexed by ordinal.
 */
package app.session;

// Maps each BuildType ordinal to its switch case index.
public abstract class ChannelSwitchMap {

    public static final int[] $SwitchMap$app$build$ReleaseChannel;

    static {
        int[] ordinals = new int[BuildType.values().length];
        // If a constant is missing at runtime, its slot stays 0 and the remaining entries are
        // still filled.
        try {
            ordinals[BuildType.RELEASE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BuildType.BETA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[BuildType.ALPHA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$build$ReleaseChannel = ordinals;
    }
}
