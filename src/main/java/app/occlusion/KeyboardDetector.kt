package app.occlusion

import android.graphics.Rect
import android.os.Build
import android.view.WindowInsets

/** Finds the soft keyboard over the activity window, from the window insets. */
class KeyboardDetector {

    /** The keyboard's area in activity-window coordinates; empty when it is hidden. */
    fun keyboardRects(request: FrameCaptureRequest): List<Rect> {
        val decor = request.activity.window.peekDecorView() ?: return emptyList()
        val height = keyboardHeight(request)
        if (height <= 0 || decor.width <= 0 || decor.height <= 0) return emptyList()
        return listOf(Rect(0, (decor.height - height).coerceAtLeast(0), decor.width, decor.height))
    }

    /** The keyboard's height in pixels, or 0 when it is hidden. */
    fun keyboardHeight(request: FrameCaptureRequest): Int {
        val decor = request.activity.window.peekDecorView() ?: return 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insets = decor.rootWindowInsets ?: return 0
            if (!insets.isVisible(WindowInsets.Type.ime())) return 0
            return insets.getInsets(WindowInsets.Type.ime()).bottom
        }
        // Before API 30 the keyboard shows as the part of the window that is not visible; a gap
        // of less than 15% of the window is a navigation bar, not a keyboard.
        val root = decor.rootView
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val gap = root.height - visible.bottom
        return if (gap > root.height * 0.15f) gap else 0
    }
}
