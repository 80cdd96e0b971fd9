/*
 * Classifies the running app as ALPHA, BETA or RELEASE from its debuggable flag and the package
 * that installed it.
 */
package app.session;

import app.session.BuildType;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class BuildTypeResolver implements Sendable {
    public BuildTypeResolver() {
    }

    @Override
    public final BuildType resolveBuildType(Context context) {
        // With no context, or on any exception below, the result falls back to RELEASE.
        if (context == null) {
            return BuildType.RELEASE;
        }
        try {
            boolean isDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            ArrayList<String> approvedInstallers = new ArrayList<>(CollectionsKt.mutableListOf(new String[]{
                    "com.android.vending",
                    "com.google.android.feedback"}));
            // A null installer name never counts as approved.
            String installerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            boolean isFromStore = installerPackage != null && approvedInstallers.contains(installerPackage);
            // The debuggable flag wins over store origin: a debuggable build from a listed
            // installer still resolves to ALPHA, and a non-debuggable build from any other
            // installer resolves to BETA.
            if (isDebuggable) {
                return BuildType.ALPHA;
            }
            if (isFromStore) {
                return BuildType.RELEASE;
            }
            return BuildType.BETA;
        } catch (Exception ignored) {
            return BuildType.RELEASE;
        }
    }
}
