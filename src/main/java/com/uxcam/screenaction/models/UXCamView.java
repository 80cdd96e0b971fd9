package com.uxcam.screenaction.models;

import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A touched view as the screen-action code sees it: the view (held weakly), its bounds, what kind
 * of control it is (event type, set by ViewClassifier), the name to show for it, its position in
 * its parent and when it was touched.
 */
public final class UXCamView {
    private final WeakReference<View> view;
    private final Rect rect;
    private String viewName = "";
    private int eventType = -1;
    private int position;
    private long time;

    public UXCamView(View view, Rect rect) {
        this.view = new WeakReference<>(view);
        this.rect = rect;
    }

    public WeakReference<View> getView() {
        return view;
    }

    public Rect getRect() {
        return rect;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName == null ? "" : viewName;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** Whether the view reacts to a touch: it is enabled and clickable, long-clickable or scrolls. */
    public boolean isResponsive() {
        View v = view.get();
        return v != null && v.isEnabled() && (v.isClickable() || v.isLongClickable() || isScrollable());
    }

    public boolean isScrollable() {
        return isScrollableUp() || isScrollableDown() || isScrollableLeft() || isScrollableRight();
    }

    /** An upward swipe moves the content: the view can still scroll towards its bottom. */
    public boolean isScrollableUp() {
        View v = view.get();
        return v != null && v.canScrollVertically(1);
    }

    public boolean isScrollableDown() {
        View v = view.get();
        return v != null && v.canScrollVertically(-1);
    }

    /** A rightward swipe moves the content: the view can still scroll towards its start. */
    public boolean isScrollableLeft() {
        View v = view.get();
        return v != null && v.canScrollHorizontally(-1);
    }

    public boolean isScrollableRight() {
        View v = view.get();
        return v != null && v.canScrollHorizontally(1);
    }
}
