package capture

import android.view.View
import android.view.ViewTreeObserver

/** Runs [onPreDraw] once, on the next pre-draw pass of [view]'s tree, until removed. */
internal class PreDrawHook(private val view: View, private val onPreDraw: () -> Unit) {
    private var observer: ViewTreeObserver? = view.viewTreeObserver
    private val listener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            this@PreDrawHook.onPreDraw.invoke()
            return true
        }
    }

    init {
        observer?.addOnPreDrawListener(listener)
    }

    fun remove() {
        val current = observer?.takeIf { it.isAlive } ?: view.viewTreeObserver
        try {
            current.removeOnPreDrawListener(listener)
        } catch (_: Exception) {
        }
        observer = null
    }
}
