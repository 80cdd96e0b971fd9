/*
 * Pairs screen-action content with gesture data that share its view id and view type, copying the
 * content's value into the gesture's ScreenAction. Content that arrives before its gesture waits
 * in the repository. updateGestures stores it only when no gesture in the given list matched, and
 * applyGestureData later takes the matching stored entries out and applies them.
 */
package app.screenaction;

import kotlin.jvm.internal.Intrinsics;

public final class GestureDispatcher implements app.gesture.GestureSink {
    public final app.repository.GestureContentRepository gestureContentRepository;
    public GestureDispatcher(app.repository.GestureContentRepository gestureContentRepository) {
        Intrinsics.checkNotNullParameter(gestureContentRepository, "gestureContentRepository");
        this.gestureContentRepository = gestureContentRepository;
    }
    @Override
    public final void updateGestures(app.data.ScreenActionContent screenActionContentCrossPlatform, java.util.List gestureList) {
        Intrinsics.checkNotNullParameter(screenActionContentCrossPlatform, "screenActionContentCrossPlatform");
        Intrinsics.checkNotNullParameter(gestureList, "gestureList");
        java.util.Iterator it = gestureList.iterator();
        boolean z = false;
        while (it.hasNext()) {
            app.gesture.GestureData gestureData = (app.gesture.GestureData) it.next();
            // Every matching gesture is updated, not just the first, and z records that at least
            // one matched.
            if (gestureData.getViewId() == screenActionContentCrossPlatform.getViewId() && gestureData.getViewType() == screenActionContentCrossPlatform.getViewType()) {
                app.data.ScreenAction screenAction = gestureData.getScreenAction();
                // A matching gesture without a ScreenAction makes checkNotNull throw
                // NullPointerException.
                Intrinsics.checkNotNull(screenAction);
                screenAction.setValue(screenActionContentCrossPlatform.getValue());
                z = true;
            }
        }
        // With no match, e.g. an empty gesture list, the content is kept for a later
        // applyGestureData call.
        if (!z) {
            this.gestureContentRepository.addScreenAction(screenActionContentCrossPlatform);
        }
    }
    @Override
    public final void applyGestureData(app.gesture.GestureData gestureData) {
        Intrinsics.checkNotNullParameter(gestureData, "gestureData");
        // Entries matching this gesture are consumed; the repository keeps all others.
        java.util.List gestures = this.gestureContentRepository.getGestures();
        java.util.ArrayList arrayList = new java.util.ArrayList();
        java.util.Iterator it = gestures.iterator();
        while (it.hasNext()) {
            app.data.ScreenActionContent screenActionContent = (app.data.ScreenActionContent) it.next();
            if (gestureData.getViewId() == screenActionContent.getViewId() && gestureData.getViewType() == screenActionContent.getViewType()) {
                app.data.ScreenAction screenAction = gestureData.getScreenAction();
                Intrinsics.checkNotNull(screenAction);
                // If several stored entries match, each overwrites the value in turn, so the last
                // one in list order wins.
                screenAction.setValue(screenActionContent.getValue());
            } else {
                arrayList.add(screenActionContent);
            }
        }
        this.gestureContentRepository.replaceGestures(arrayList);
    }
}
