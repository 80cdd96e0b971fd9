/*
 * Mutable holder of item lists and maps. UploadQueue reads pendingItems, currentItems and
 * initialItems, and writes ignoredItems and ignoredLabels. label is fixed to the empty string in
 * the constructor. pairLastItem reads the last current item only when the list is non-empty.
 */
package app.session;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

public final class SessionState implements StateHolder {
    public int count;
    public boolean active;
    public final ArrayList entries = new ArrayList<>();
    public final ArrayList initialItems = new ArrayList<>();
    public final ArrayList currentItems = new ArrayList<>();
    public final ArrayList pendingItems = new ArrayList<>();
    public final ArrayList ignoredItems = new ArrayList<>();
    public final ArrayList extraItems = new ArrayList<>();
    public final HashMap attributes = new HashMap<>();
    public final HashMap ignoredLabels = new HashMap<>();
    public final ArrayList records = new ArrayList<>();
    public final String label;

    public SessionState() {
        this.label = "";
    }

    public final void pairLastItem() {
        if (!this.currentItems.isEmpty()) {
            new Pair<>(this.currentItems.get(this.currentItems.size() - 1), this.label);
        }

    }
}
