package app.session;

import app.build.ReleaseChannel;

// Maps each ReleaseChannel ordinal to its switch case index.
public abstract class ChannelSwitchMap {

    public static final int[] $SwitchMap$app$build$ReleaseChannel;

    static {
        // Unlisted channels stay 0. Each entry is guarded, so a constant missing at runtime only
        // leaves its own slot unset.
        int[] ordinals = new int[ReleaseChannel.values().length];
        try {
            ordinals[ReleaseChannel.RELEASE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ReleaseChannel.BETA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ReleaseChannel.ALPHA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$build$ReleaseChannel = ordinals;
    }
}
