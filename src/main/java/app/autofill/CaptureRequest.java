package app.autofill;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Keys the sensitive views registered for one window: two keys are equal when they name the
 * same root view. The registry holds its keys weakly, so registrations use {@link #of}, the one
 * key of a root view, which lives as long as that view.
 */
public final class CaptureRequest {
    private static final WeakHashMap<View, CaptureRequest> KEYS = new WeakHashMap<>();

    private final WeakReference<View> rootView;
    private final int hash;

    public CaptureRequest(View rootView) {
        this.rootView = new WeakReference<>(rootView);
        this.hash = System.identityHashCode(rootView);
    }

    /** The key of rootView, the same instance for as long as the view exists. */
    public static synchronized CaptureRequest of(View rootView) {
        CaptureRequest key = KEYS.get(rootView);
        if (key == null) {
            key = new CaptureRequest(rootView);
            KEYS.put(rootView, key);
        }
        return key;
    }

    public View rootView() {
        return rootView.get();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CaptureRequest)) {
            return false;
        }
        View view = rootView.get();
        return view != null && view == ((CaptureRequest) other).rootView.get();
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        View view = rootView.get();
        return "CaptureRequest(rootView=" + (view != null ? view.getClass().getName() : "null") + ")";
    }
}
