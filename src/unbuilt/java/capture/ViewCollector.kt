package capture

import android.view.View
import viewtree.ViewHierarchyWalker

// Collects the views under a single root.
internal class ViewCollector(
    private val collector: ViewHierarchyWalker,
) : (View) -> List<View> {
    /**
     * Returns whatever list the walker builds for this root.
     */
    override fun invoke(root: View): List<View> = collector.collectViews(root)
}
