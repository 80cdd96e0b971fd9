/*
 * Immutable description of a screen, with value equality over all five fields. The constructor
 * follows the Kotlin default-argument pattern: each set bit in defaultsMask replaces the matching
 * argument with its default before the fields are assigned.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * A screen with its name, tagging details, fragment flag and tagger label.
 */
public final class ScreenInfo {
    public final String name;
    public final boolean isUserTagged;
    public final CaptureTrigger screenTagType;
    public final boolean isFragment;
    public final String tagger;

    /**
     * @param defaultsMask bits 2, 8 and 16 select the defaults for isUserTagged, isFragment and tagger
     */
    public ScreenInfo(String name, boolean isUserTagged, boolean isFragment, String tagger, int defaultsMask) {
        // Example: mask 26 (2+8+16) gives isUserTagged=false, isFragment=false and an empty
        // tagger, whatever was passed in, while mask 0 keeps every argument.
        if ((defaultsMask & 2) != 0) isUserTagged = false;
        // No parameter feeds screenTagType, so every instance gets ACTIVITY_MANUAL.
        CaptureTrigger captureTrigger = CaptureTrigger.ACTIVITY_MANUAL;
        if ((defaultsMask & 8) != 0) isFragment = false;
        if ((defaultsMask & 16) != 0) tagger = "";
        // The null checks run after defaults are applied, so a null tagger is accepted when bit 16
        // is set.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(captureTrigger, "screenTagType");
        Intrinsics.checkNotNullParameter(tagger, "tagger");
        this.name = name;
        this.isUserTagged = isUserTagged;
        this.screenTagType = captureTrigger;
        this.isFragment = isFragment;
        this.tagger = tagger;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScreenInfo other)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (this.isUserTagged != other.isUserTagged) {
            return false;
        }
        if (this.screenTagType != other.screenTagType) {
            return false;
        }
        if (this.isFragment != other.isFragment) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tagger, other.tagger)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int nameHash = this.name.hashCode() * 31;
        // Booleans are folded into the running hash through HashHelper.combineHash. Every field
        // that equals compares contributes, so equal screens get equal hashes.
        int userTaggedHash = HashHelper.combineHash(this.isUserTagged, nameHash, 31);
        int tagTypeHash = (this.screenTagType.hashCode() + userTaggedHash) * 31;
        int fragmentHash = HashHelper.combineHash(this.isFragment, tagTypeHash, 31);
        return this.tagger.hashCode() + fragmentHash;
    }

    @Override
    public final String toString() {
        return StringAppendUtils.append(new StringBuilder("Screen(name=").append(this.name).append(", isUserTagged=").append(this.isUserTagged).append(", screenTagType=").append(this.screenTagType).append(", isFragment=").append(this.isFragment).append(", tagger="), this.tagger, ')');
    }
}
