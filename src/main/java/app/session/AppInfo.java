/*
 * Immutable value holding the host app's package name, version, build identifier and framework
 * type, with equality, hashing and text built from those four fields plus a fixed SDK version.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class AppInfo {
    public final String appVersion;
    public final String buildIdentifier;
    public final String frameworkType;
    public final String packageName;

    public AppInfo(String packageName, String appVersion, String buildIdentifier, String frameworkType) {
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.buildIdentifier = buildIdentifier;
        this.frameworkType = frameworkType;
    }

    /**
     * Two instances are equal when all four string fields match, compared null-aware through
     * Intrinsics.areEqual; the SDK version term compares a literal with itself, so it never
     * decides the result.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) obj;
        return Intrinsics.areEqual(this.packageName, other.packageName) && Intrinsics.areEqual(this.appVersion, other.appVersion) && Intrinsics.areEqual(this.buildIdentifier, other.buildIdentifier) && Intrinsics.areEqual("3.8.13", "3.8.13") && Intrinsics.areEqual(this.frameworkType, other.frameworkType);
    }

    /**
     * packageName is dereferenced directly, so hashing throws NullPointerException when it is
     * null, while a null buildIdentifier or frameworkType adds 0 instead.
     */
    public final int hashCode() {
        int hash = HashCombiner.combineHash(this.packageName.hashCode() * 31, 31, this.appVersion);
        String str = this.buildIdentifier;
        // 1504282739 is the hash of the fixed SDK version string
        int hash2 = HashUtils.combineHash(630, ((hash + (str == null ? 0 : str.hashCode())) * 31 + 1504282739) * 31, 31);
        String str2 = this.frameworkType;
        return hash2 + (str2 != null ? str2.hashCode() : 0);
    }

    /**
     * The text also carries the fixed SDK version and version number, which are not stored in
     * fields.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("AppInfo(packageName=");
        sb.append(this.packageName);
        sb.append(", appVersion=");
        sb.append(this.appVersion);
        sb.append(", buildIdentifier=");
        sb.append(this.buildIdentifier);
        sb.append(", sdkVersion=3.8.13, sdkVersionNumber=630, frameworkType=");
        sb.append(this.frameworkType);
        sb.append(')');
        return sb.toString();
    }
}
