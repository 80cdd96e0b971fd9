/*
 * Builds ScreenAction records for captured views. createViewData reads the view behind a UXCamView
 * and fills a ScreenAction with its id, resource name, class name and up to four ancestor class
 * names; addViewProperties then adds widget-specific state. When z is true both names are blank,
 * the event type is -1 and no widget details are added. A static map keeps one TextChangeWatcher
 * per EditText across calls.
 */
package app.screenaction;

import kotlin.jvm.internal.Intrinsics;

public final class ViewInfoBuilder implements app.viewdata.ViewDataFactory {
    /**
     * Weak keys let an EditText be collected, which drops its entry; each value is the watcher
     * currently attached to that EditText.
     */
    private static final java.util.Map<android.widget.EditText, TextChangeWatcher> TEXT_WATCHERS = new java.util.WeakHashMap<>();
    /**
     * Needs at least one superclass, as for any view class; for Object the list stays empty and
     * remove(0) throws. Example: the chain C, B1 to B6, Object yields B1 through Object, is
     * trimmed to B2 through B6, and is capped to B2 through B5.
     */
    public static org.json.JSONArray collectSuperclassNames(Class cls) {
        java.util.ArrayList arrayList = new java.util.ArrayList();
        while (cls.getSuperclass() != null) {
            cls = cls.getSuperclass();
            Intrinsics.checkNotNullExpressionValue(cls, "getSuperclass(...)");
            arrayList.add(cls);
        }
        // Drops the direct superclass.
        arrayList.remove(0);
        if (arrayList.size() > 0) {
            // Drops the last entry, which is java.lang.Object for any class type.
            arrayList.remove(arrayList.size() - 1);
        }
        org.json.JSONArray jSONArray = new org.json.JSONArray();
        java.util.Iterator it = arrayList.iterator();
        int i = 0;
        while (it.hasNext()) {
            Class superclass = (Class) it.next();
            if (i >= 4) {
                break;
            }
            jSONArray.put(superclass.getName());
            i++;
        }
        return jSONArray;
    }
    /**
     * Branches are tried in order and the first matching type returns, so an ImageButton, for
     * example, counts as an ImageView and gets only its content description.
     */
    public static void addViewProperties(android.view.View view, app.data.ScreenAction screenAction) {
        if (view instanceof android.widget.EditText) {
            android.widget.EditText editText = (android.widget.EditText) view;
            // Detaching the earlier watcher stops edits from flagging a ScreenAction captured
            // before, so only the newest one gets text_changed.
            TextChangeWatcher previous = TEXT_WATCHERS.remove(editText);
            if (previous != null) {
                editText.removeTextChangedListener(previous);
            }
            TextChangeWatcher watcher = new TextChangeWatcher(screenAction);
            editText.addTextChangedListener(watcher);
            TEXT_WATCHERS.put(editText, watcher);
            return;
        }
        if (view instanceof android.widget.CompoundButton) {
            screenAction.setState(((android.widget.CompoundButton) view).isChecked() ? "on" : "off");
            return;
        }
        if (view instanceof android.widget.SeekBar) {
            // Progress is stored as text, e.g. 42 becomes "42".
            screenAction.setState(String.valueOf(((android.widget.SeekBar) view).getProgress()));
            return;
        }
        if (view instanceof android.widget.ImageView) {
            screenAction.putProperty("content_desc", ((android.widget.ImageView) view).getContentDescription());
            return;
        }
        if (view instanceof android.view.ViewGroup) {
            java.util.ArrayList arrayList = new java.util.ArrayList();
            // A throwaway UXCamView with an empty Rect is built only to ask whether the view
            // scrolls.
            if (new com.uxcam.screenaction.models.UXCamView(view, new android.graphics.Rect()).isScrollable()) {
                screenAction.putProperty("scroll_x", Integer.valueOf(view.getScrollX()));
                screenAction.putProperty("scroll_y", Integer.valueOf(view.getScrollY()));
                screenAction.setChildren(arrayList);
                return;
            }
            screenAction.setChildren(arrayList);
        }
    }
    @Override
    public final app.data.ScreenAction createViewData(com.uxcam.screenaction.models.UXCamView uxCamView, float f, boolean z) {
        Intrinsics.checkNotNullParameter(uxCamView, "uxCamView");
        // A null view makes checkNotNull throw inside the try, so the method returns null.
        android.view.View view = (android.view.View) uxCamView.getView().get();
        try {
            Intrinsics.checkNotNull(view);
            String name = view.getClass().getName();
            org.json.JSONArray arrayCollectSuperclassNames = collectSuperclassNames(view.getClass());
            int id = view.getId();
            String resourceName = app.util.ActivityHelper.getResourceName(view);
            Intrinsics.checkNotNullExpressionValue(resourceName, "getResourceName(...)");
            app.data.ScreenAction screenAction2 = new app.data.ScreenAction(id, z ? "" : resourceName, uxCamView.getRect(), f, uxCamView.getPosition(), z ? "" : name, uxCamView, arrayCollectSuperclassNames);
            if (!z) {
                String viewName = uxCamView.getViewName();
                Intrinsics.checkNotNullExpressionValue(viewName, "getViewName(...)");
                screenAction2.setValue(viewName);
                screenAction2.eventType = uxCamView.getEventType();
                addViewProperties(view, screenAction2);
                screenAction2.addEvent("onTouchEvent");
                return screenAction2;
            }
            screenAction2.eventType = -1;
            screenAction2.addEvent("onTouchEvent");
            return screenAction2;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
