/*
 * Holds listeners in insertion order, both as a plain set and by key, and refers to its owner only
 * through a weak reference.
 */
package app.session;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class WeakListenerRegistry {
    public final LinkedHashSet listeners = new LinkedHashSet();
    public final LinkedHashMap keyedListeners = new LinkedHashMap();
    public WeakReference owner;
}
