/*
 * Gives a tapped Android view a numeric event type and, where it can, a readable name, and records
 * both on the given UXCamView. It does this by testing the view's runtime class against a fixed
 * sequence of widget types. For layouts, the name comes from a bounded search for the first
 * TextView, and whether the layout scrolls decides between two types.
 */
package app.screenaction

import android.graphics.Rect
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker
import app.screenaction.module.ScreenActionModule
import app.util.ActivityHelper
import com.uxcam.screenaction.models.UXCamView

class ViewClassifier {

    companion object {

        /**
         * Depth-first search that scans levels 0, 1 and 2 below the starting group; a call at
         * level 3 returns at once. Each return exits only the current level, so the parent loop
         * carries on with the remaining siblings. Once a name is set, later TextViews are skipped.
         * A TextView with empty text leaves the name empty, so a later one can still fill it.
         */
        private fun findViewName(group: ViewGroup, view: UXCamView, level: Int) {
            if (level == 3) return

            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                val filter = ScreenActionModule.getInstance().getViewFilter()
                // When the shared view filter accepts a child, the remaining children at this
                // level are not searched.
                if (filter?.accepts(child)!!) {
                    return
                }

                if (child is TextView && view.getViewName().isEmpty()) {
                    view.setViewName(child.text.toString())
                    return
                }

                if (child is ViewGroup) {
                    findViewName(child, view, level + 1)
                }
            }
        }

        /**
         * Adds every non-ViewGroup descendant, at any depth, to the list, each wrapped with an
         * empty Rect.
         */
        private fun collectLeafViews(group: ViewGroup, list: ArrayList<UXCamView>) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is ViewGroup) {
                    collectLeafViews(child, list)
                } else {
                    list.add(UXCamView(child, Rect()))
                }
            }
        }
    }

    fun classifyView(view: View, uxCamView: UXCamView) {
        ActivityHelper.findClass("com.google.android.material.floatingactionbutton.FloatingActionButton")
        ActivityHelper.findClass("com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton")

        // The order of these checks follows Android inheritance: CompoundButton is a Button,
        // ImageButton is an ImageView, EditText is a TextView, and DatePicker and TimePicker are
        // ViewGroups. Each subclass must therefore be tested before its parent. Action menu items
        // are matched by a substring of their class name.
        if (view is Button || view is ImageButton || view.javaClass.name.contains("ActionMenuItemView")) {
            // Checkboxes, switches and similar widgets fall through to the CompoundButton branch,
            // so they get type 3 with their label instead of type 1.
            if (view is CompoundButton) {
                // handle separately below
            } else {
                // Only real Buttons pass their text as the name; ImageButton and action menu items
                // get type 1 and keep whatever name they already had.
                if (view is Button) {
                    uxCamView.setViewName(view.text.toString())
                }
                uxCamView.setEventType(1)
                return
            }
        }
        if (view is EditText) {
            // A null hint becomes an empty name; the text the user typed is not used.
            val hint = view.hint?.toString().orEmpty()
            uxCamView.setEventType(2)
            uxCamView.setViewName(hint)
            return
        }
        if (view is CompoundButton) {
            val name = view.text.toString()
            uxCamView.setEventType(3)
            uxCamView.setViewName(name)
            return
        }
        if (view is SeekBar) {
            uxCamView.setEventType(4)
            return
        }
        if (view is ImageView) {
            uxCamView.setEventType(12)
            return
        }
        if (view is DatePicker) {
            uxCamView.setEventType(10)
            return
        }
        if (view is TimePicker) {
            uxCamView.setEventType(11)
            return
        }
        if (view is Menu || view is MenuItem) {
            uxCamView.setEventType(13)
            return
        }
        if (view is ViewGroup) {
            val list = ArrayList<UXCamView>()
            collectLeafViews(view, list)
            findViewName(view, uxCamView, 0)
            // Scrollability is read from a new wrapper around the group, giving 6 if it scrolls
            // and 5 otherwise.
            val getScrollableView = UXCamView(view, Rect())
            if (getScrollableView.isScrollable()) {
                uxCamView.setEventType(6)
            } else {
                uxCamView.setEventType(5)
            }
            return
        }
        if (view is TextView) {
            val name = view.text.toString()
            uxCamView.setEventType(7)
            uxCamView.setViewName(name)
            return
        }
        // Any view that matches none of the checks above gets -1.
        uxCamView.setEventType(-1)
    }
}
