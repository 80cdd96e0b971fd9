/*
 * Walks an AndroidX fragment tree, recursing through each fragment's child manager. It can collect
 * class names, pick the innermost visible fragment, count resumed fragments, or check that every
 * fragment is added. Before each fragment is examined, every walk creates the shared
 * ServiceLocator if it does not exist yet and fetches its FragmentUtils. The child manager itself
 * comes from the static FragmentUtils.fragmentManagerOf.
 */
package app.session;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Collection;
import java.util.HashMap;

import app.core.AppContext;
import app.screenaction.module.ScreenActionModule;

public final class FragmentTreeUtil {
    /**
     * Maps each fragment to the simple name of its class and merges in the maps of children whose
     * manager holds fragments. A null manager gives an empty map. Keys are Fragment objects, so
     * one simple name can appear under several keys.
     */
    public static HashMap collectFragmentNames(FragmentManager fragmentManager) {
        HashMap hashMap = new HashMap();
        if (fragmentManager == null) {
            return hashMap;
        }
        for (Fragment next : fragmentManager.getFragments()) {
            hashMap.put(next, next.getClass().getSimpleName());
            try {
                // The locator is built on first use from the AppContext and ScreenActionModule
                // singletons. Later calls reuse it.
                if (ServiceLocator.instance == null) {
                    ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
                }
                ServiceLocator serviceLocator = ServiceLocator.instance;
                FragmentUtils fragmentUtils = serviceLocator.getFragmentUtils();
                fragmentUtils.getClass();
                if (FragmentUtils.fragmentManagerOf(next) != null) {
                    Collection children = next.getChildFragmentManager().getFragments();
                    if (!children.isEmpty()) {
                        // An exception while handling one fragment's children is swallowed. That
                        // fragment keeps its own entry, but its subtree is left out.
                        hashMap.putAll(collectFragmentNames(next.getChildFragmentManager()));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return hashMap;
    }

    /**
     * The last fragment with isVisible() true wins. A visible fragment with children replaces that result
     * with the child search when that search finds a fragment.
     */
    public static Fragment findPrimaryFragment(FragmentManager fragmentManager) {
        Fragment primary = null;
        for (Fragment next : fragmentManager.getFragments()) {
            if (next.isVisible()) {
                primary = next;
            }
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
            }
            ServiceLocator serviceLocator = ServiceLocator.instance;
            FragmentUtils fragmentUtils = serviceLocator.getFragmentUtils();
            fragmentUtils.getClass();
            // Example: with A visible and having a visible child B, followed by an invisible C,
            // primary becomes A, then B replaces it, and C changes nothing, so the result is B.
            if (next.isVisible() && FragmentUtils.fragmentManagerOf(next) != null) {
                Collection children = next.getChildFragmentManager().getFragments();
                if (!children.isEmpty()) {
                    Fragment childPrimary = findPrimaryFragment(next.getChildFragmentManager());
                    if (childPrimary != null) {
                        primary = childPrimary;
                    }
                }
            }
        }
        return primary;
    }

    /**
     * Counts fragments with isResumed() true across the whole tree, including every child manager.
     */
    public static int countActiveFragments(FragmentManager fragmentManager) {
        int i = 0;
        for (Fragment next : fragmentManager.getFragments()) {
            if (next.isResumed()) {
                i++;
            }
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
            }
            ServiceLocator serviceLocator = ServiceLocator.instance;
            FragmentUtils fragmentUtils = serviceLocator.getFragmentUtils();
            fragmentUtils.getClass();
            // This walk recurses whether or not the parent is resumed and whatever the child
            // manager holds. For example, a resumed parent with two resumed children counts 3.
            FragmentManager childManager = FragmentUtils.fragmentManagerOf(next);
            if (childManager != null) {
                i += countActiveFragments(childManager);
            }
        }
        return i;
    }

    /**
     * Returns false at the first fragment with isAdded() false, before its children are checked. An
     * empty manager gives true.
     */
    public static boolean allFragmentsReady(FragmentManager fragmentManager) {
        for (Fragment next : fragmentManager.getFragments()) {
            if (!next.isAdded()) {
                return false;
            }
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
            }
            ServiceLocator serviceLocator = ServiceLocator.instance;
            FragmentUtils fragmentUtils = serviceLocator.getFragmentUtils();
            fragmentUtils.getClass();
            // The walk is depth-first, so a fragment that is not added anywhere below ends the
            // whole walk with false before the later siblings are checked.
            FragmentManager childManager = FragmentUtils.fragmentManagerOf(next);
            if (childManager != null && !allFragmentsReady(childManager)) {
                return false;
            }
        }
        return true;
    }
}
