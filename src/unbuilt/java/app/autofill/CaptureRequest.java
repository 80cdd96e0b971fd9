package app.autofill;

import android.view.View;

/**
 * Keys the sensitive views registered for one window: two keys are equal when they name the
 * same root view.
 */
public final class CaptureRequest {
    private final View rootView;

    public CaptureRequest(View rootView) {
        this.rootView = rootView;
    }

    public View rootView() {
        return rootView;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CaptureRequest && ((CaptureRequest) other).rootView == rootView;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(rootView);
    }

    @Override
    public String toString() {
        return "CaptureRequest(rootView=" + rootView.getClass().getName() + ")";
    }
}
