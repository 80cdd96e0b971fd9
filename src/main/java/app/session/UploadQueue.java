/*
 * Moves items from the shared SessionState into its ignore list. Each update call ignores all
 * pending items, plus current and initial items on the first call only. It then records that
 * call's pending items in previousItems and empties pendingItems. newItems and staleItems are not
 * touched by the shown methods.
 */
package app.session;

import java.util.ArrayList;

public final class UploadQueue {
    public final StateHolder stateHolder;
    public boolean initialized;
    public final ArrayList newItems = new ArrayList();
    public final ArrayList staleItems = new ArrayList();
    public final ArrayList previousItems = new ArrayList();

    /**
     * Storing a SessionState is what makes the later casts of stateHolder to SessionState succeed.
     */
    public UploadQueue(SessionState stateHolder) {
        this.stateHolder = stateHolder;
    }

    public final void update() {
        ArrayList items = new ArrayList();
        ArrayList source = ((SessionState)this.stateHolder).pendingItems;
        items.addAll(source);
        ArrayList initialItems = new ArrayList();
        // The initialized flag limits adding the current and initial items to the first update;
        // later calls add only pending items.
        if (!this.initialized) {
            source = ((SessionState)this.stateHolder).currentItems;
            initialItems.addAll(source);
            source = ((SessionState)this.stateHolder).initialItems;
            initialItems.addAll(source);
            this.initialized = true;
        }

        items.addAll(initialItems);
        if (items.size() > 0) {
            this.addToIgnoreList(items);
        }

        // previousItems is cleared and refilled before pendingItems is cleared. Reversing the
        // order would leave previousItems empty.
        this.previousItems.clear();
        source = this.previousItems;
        ArrayList pending = ((SessionState)this.stateHolder).pendingItems;
        source.addAll(pending);
        ((SessionState)this.stateHolder).pendingItems.clear();
    }

    /**
     * Appends every item to ignoredItems, duplicates included, and maps each to the state's label
     * in ignoredLabels, where a repeated name overwrites its entry. Items must be Strings, or the
     * loop throws ClassCastException.
     */
    public final void addToIgnoreList(ArrayList ignoreList) {
        SessionState state = (SessionState)this.stateHolder;
        state.ignoredItems.addAll(ignoreList);
        for (String name : (ArrayList<String>) ignoreList) {
            SessionState current = (SessionState)this.stateHolder;
            current.ignoredLabels.put(name, current.label);
        }
    }
}
