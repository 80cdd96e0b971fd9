package app.screenaction.filter;

import android.view.View;
import android.widget.EditText;

/**
 * Text the user types is never used as a view's name: input fields stop the name search of
 * ViewClassifier.
 */
public final class ViewFilterImpl implements ViewFilter {
    @Override
    public boolean accepts(View view) {
        return view instanceof EditText;
    }
}
