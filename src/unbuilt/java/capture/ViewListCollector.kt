package capture

import android.view.View
import viewtree.ViewHierarchyWalker

// Collects the views under a root into a new list.
internal class ViewListCollector(
    private val collector: ViewHierarchyWalker,
) : (View) -> List<View> {
    /**
     * Each call returns a new list, filled by the walker's static helper.
     */
    override fun invoke(root: View): List<View> {
        val result = mutableListOf<View>()
        ViewHierarchyWalker.collectViewsInto(root, result)
        return result
    }
}
