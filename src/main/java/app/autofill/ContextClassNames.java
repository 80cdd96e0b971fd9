/*
 * Finds the class that identifies where a context comes from. It unwraps ContextWrapper layers
 * until it reaches an Activity or a context that is not a wrapper, then returns that object's
 * class name, or null if the chain ends in null.
 */
package app.autofill;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public abstract class ContextClassNames {
    public static final String getContextClassName(Context context) {
        return resolveClassName(context);
    }

    private static final String resolveClassName(Context context) {

        Context current = context;
        while ((current instanceof ContextWrapper) && !(current instanceof Activity)) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        if (current instanceof Activity) {
            return current.getClass().getName();
        }
        return current != null ? current.getClass().getName() : null;
    }
}
