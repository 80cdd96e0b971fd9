package app.screenaction.filter;

import android.view.View;

/** Picks out views whose content the screen-action code must not read. */
public interface ViewFilter {
    boolean accepts(View view);
}
