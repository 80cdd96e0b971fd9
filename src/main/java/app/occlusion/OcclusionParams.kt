package app.occlusion

/**
 * What to occlude in one frame: the sensitive views per window, the screen size they were
 * measured on, and the input-field rects the WebView probe found.
 */
data class OcclusionParams(
    val groups: List<ViewOcclusionGroup>,
    val screenWidth: Float,
    val screenHeight: Float,
    val occludedViews: List<WebViewRectSnapshot>? = null,
) {
    /** The rect groups not tied to a view in the tree (the WebView probe's, in screen space). */
    val legacyGroups: List<WebViewRectSnapshot>?
        get() = occludedViews
}
