/*
 * Tags the current screen by name through the screen tagging coordinator. The call does nothing
 * unless the current context is an Activity. Each instance holds a lastScreenName, which starts
 * empty.
 */
package app.session;

import android.app.Activity;
import android.content.Context;

import app.util.ActivityHelper;
import app.core.AppContext;
import app.screenaction.module.ScreenActionModule;
import kotlin.jvm.internal.Intrinsics;

public final class ScreenTagger {
    public String lastScreenName;

    public ScreenTagger(ConfigHolder uxConfigRepository) {
        Intrinsics.checkNotNullParameter(uxConfigRepository, "uxConfigRepository");
        this.lastScreenName = "";
    }

    public static void tagScreen(String tagScreenName) {
        Intrinsics.checkNotNullParameter(tagScreenName, "tagScreenName");
        Context context = ActivityHelper.currentContext();
        // A null or non-Activity context makes the whole call a no-op.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            // An exception from building the locator or requesting the tag is caught and dropped,
            // so nothing past this point reaches the caller.
            try {
                // Builds the shared ServiceLocator on first use, from the app context and screen
                // action module singletons.
                if (ServiceLocator.instance == null) {
                    ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
                }
                ServiceLocator locator = ServiceLocator.instance;
                Intrinsics.checkNotNull(locator);
                ((ScreenTaggingCoordinator) locator.getScreenTaggingCoordinator()).requestTag(activity, ScreenMode.AUTO_FRAGMENT, TagSource.FRAGMENT_RESUMED, tagScreenName, null);
            } catch (Exception e) {
            }
        }
    }
}
