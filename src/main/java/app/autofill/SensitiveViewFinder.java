/*
 * Declares a lookup that returns a set for a view group, a string and two flags.
 */
package app.autofill;

import android.view.ViewGroup;

import java.util.Set;

public interface SensitiveViewFinder {
    Set findSensitiveViews(ViewGroup viewGroup, String text, boolean flag, boolean secondFlag);
}
