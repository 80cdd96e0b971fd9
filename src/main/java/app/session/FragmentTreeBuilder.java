/*
 * Recursively mirrors fragment nesting into a FragmentNode tree, naming each node through a
 * caller-supplied map from fragment to name.
 */
package app.session;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.screenaction.module.ScreenActionModule;
import app.core.AppContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentTreeBuilder {
    /**
     * list holds the children of fragment; map must be non-null or checkNotNull throws, and a
     * fragment that is absent from the map gets a null name.
     */
    public static FragmentNode buildFragmentTree(List list, Fragment fragment, Map map) {
        FragmentNode fragmentNode = new FragmentNode();
        Intrinsics.checkNotNull(map);
        fragmentNode.name = (String) map.get(fragment);
        ArrayList arrayList = new ArrayList();
        for (Fragment child : (List<Fragment>) list) {
            // The shared ServiceLocator is created lazily on first use, from the app context and
            // screen action module singletons.
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
            }
            ServiceLocator instance = ServiceLocator.instance;
            Intrinsics.checkNotNull(instance);
            instance.getFragmentUtils().getClass();
            FragmentManager manager = FragmentUtils.fragmentManagerOf(child);
            // A child without a FragmentManager is left out of the tree together with everything
            // below it; otherwise its manager's fragments become the next level down.
            if (manager != null) {
                List fragments = manager.getFragments();
                Intrinsics.checkNotNullExpressionValue(fragments, "getFragments(...)");
                arrayList.add(buildFragmentTree(fragments, child, map));
            }
        }
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        fragmentNode.children = arrayList;
        return fragmentNode;
    }
}
