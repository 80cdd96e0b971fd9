package app.session;

import android.content.Context;

import app.util.ActivityHelper;

/**
 * Gives the debug log the application context to format its lines with; null until the SDK has
 * one.
 */
public final class ContextProvider {
    public Context getContext() {
        return ActivityHelper.getApplicationContext();
    }
}
