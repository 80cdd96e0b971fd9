/*
 * Keeps weak, per-view records of which views must be occluded and turns them into occlusion
 * entries and screen rectangles. Callers register manual views with a gesture-blocking flag,
 * ignored views, and auto views grouped by capture root. Ignoring keeps a view out of auto
 * registration, and manual records win over auto ones when output is built. Every mutation runs on
 * the main thread, either directly or posted through the handler, and the two readers post their
 * work and wait up to 100 ms. A descriptor saved for each manual view lets applyManualDescriptors
 * find the matching view again under later roots. A shared detach listener drops auto entries when
 * a view leaves its window.
 */
package app.autofill;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import occlusion.OcclusionArea;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class SensitiveViewRegistryImpl implements SensitiveViewRegistry {
    private static final String TAG = "SensitiveViewRegistry";
    /**
     * Longest time a caller off the main thread blocks in getSnapshot or getTransitionRects before
     * returning whatever result is ready, which is the empty default if the task has not run.
     */
    private static final long SNAPSHOT_TIMEOUT_MS = 100L;

    public static final Companion Companion = new Companion(null);

    /**
     * Value stored in both the manual and the auto maps. Equality covers only the flag, so two
     * metas with the same flag are interchangeable.
     */
    public static final class ViewMeta {
        private final boolean blockGestures;

        public ViewMeta(boolean blockGestures) {
            this.blockGestures = blockGestures;
        }

        public final boolean getBlockGestures() {
            return this.blockGestures;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ViewMeta)) {
                return false;
            }
            ViewMeta o = (ViewMeta) other;
            return this.blockGestures == o.blockGestures;
        }

        public int hashCode() {
            return Boolean.hashCode(this.blockGestures);
        }

        public String toString() {
            return "Meta(blockGestures=" + this.blockGestures + ")";
        }
    }

    /**
     * Views the caller registered explicitly, mapped to their ViewMeta. Weak keys let an entry
     * disappear once the view is otherwise unreachable.
     */
    private final WeakHashMap manualViews;
    /**
     * Views kept out of auto registration and descriptor matching. The value is always Unit, so
     * only the presence of a key matters.
     */
    private final WeakHashMap ignoredViews;
    /**
     * Maps each CaptureRequest to a WeakHashMap of the auto-detected views for that root. A root
     * whose map is empty after registration is removed.
     */
    private final WeakHashMap autoViews;
    /**
     * Views that already carry detachListener. The Boolean.TRUE value is checked in
     * addAttachListener so the listener is not added again.
     */
    private final WeakHashMap attachTracked;
    /**
     * Descriptor-to-entry map in insertion order, used to re-find manual views under other roots.
     * Descriptors hold no View reference, so a plain map is used here.
     */
    private final LinkedHashMap manualEntries;
    /**
     * Handler that moves work onto the main thread; the readers block on tasks posted to it.
     */
    private final Handler mainHandler;

    public SensitiveViewRegistryImpl(Handler handler) {
        this.mainHandler = handler;
        this.manualViews = new WeakHashMap();
        this.ignoredViews = new WeakHashMap();
        this.autoViews = new WeakHashMap();
        this.attachTracked = new WeakHashMap();
        this.manualEntries = new LinkedHashMap();
    }

    /**
     * Kotlin default-argument constructor. When bit 0 of i is set, mainHandler is ignored and a
     * main-looper Handler is created: i = 1 builds a new Handler, i = 0 uses the one passed in.
     */
    public /* synthetic */ SensitiveViewRegistryImpl(Handler mainHandler, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? new Handler(Looper.getMainLooper()) : mainHandler);
    }

    // Accessors for the helper tasks declared in separate classes.
    public static final void trackView(SensitiveViewRegistryImpl registry, View view) {
        // Lets the task classes and anonymous runnables install the detach listener through the
        // private method.
        registry.addAttachListener(view);
    }

    public static final WeakHashMap getAutoViews(SensitiveViewRegistryImpl registry) {
        return registry.autoViews;
    }

    public static final WeakHashMap getAttachTracked(SensitiveViewRegistryImpl registry) {
        return registry.attachTracked;
    }

    public static final WeakHashMap getIgnoredViews(SensitiveViewRegistryImpl registry) {
        return registry.ignoredViews;
    }

    public static final LinkedHashMap getManualEntries(SensitiveViewRegistryImpl registry) {
        return registry.manualEntries;
    }

    public static final WeakHashMap getManualViews(SensitiveViewRegistryImpl registry) {
        return registry.manualViews;
    }

    /**
     * Installs detachListener once per tracking period. put returns the previous value, so only a
     * first insert, or one after the view was cleared from attachTracked, touches the listener.
     * Exceptions from these calls are swallowed.
     */
    private final void addAttachListener(View view) {
        try {
            Object previous = this.attachTracked.put(view, Boolean.TRUE);
            if (!Intrinsics.areEqual(previous, Boolean.TRUE)) {
                // Removing before adding keeps a single registration when attachTracked was
                // cleared, for example by clearAutoViews, while the view still carries the
                // listener.
                view.removeOnAttachStateChangeListener(this.detachListener);
                view.addOnAttachStateChangeListener(this.detachListener);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * One listener is shared by every tracked view. A detach clears the view's auto entries and
     * its tracking mark but keeps its manual and ignored records, so those still apply if the view
     * attaches again.
     */
    private final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
        public void onViewAttachedToWindow(View view) {
            // Nothing to do on attach.
        }

        public void onViewDetachedFromWindow(View view) {
            // When the callback arrives on any other thread, the same cleanup is posted as
            // DetachCleanupTask so the maps are only changed on the main thread.
            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                Iterator iterator = autoViews.values().iterator();
                while (iterator.hasNext()) {
                    ((WeakHashMap) iterator.next()).remove(view);
                }
                attachTracked.remove(view);
                return;
            }
            mainHandler.post(new DetachCleanupTask(SensitiveViewRegistryImpl.this, view));
        }
    };

    @Override
    public void clearAutoViews() {
        // Clearing attachTracked as well means the next registration of any view reinstalls the
        // listener. Manual, ignored and descriptor records survive.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            autoViews.clear();
            attachTracked.clear();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SensitiveViewRegistryImpl.this.autoViews.clear();
                    SensitiveViewRegistryImpl.this.attachTracked.clear();
                }
            });
        }
    }

    @Override
    public void registerAutoViews(CaptureRequest root, Collection allAuto) {
        // Both branches run the same steps. The posted branch reads allAuto only when it runs, so
        // it sees any change made to the collection before then.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            WeakHashMap rootMap = (WeakHashMap) autoViews.get(root);
            // The root's existing map is reused, so repeated scans add to earlier auto views
            // rather than replacing them.
            if (rootMap == null) {
                rootMap = new WeakHashMap();
                autoViews.put(root, rootMap);
            }
            int ignoredCount = 0;
            Iterator iterator = allAuto.iterator();
            while (iterator.hasNext()) {
                View v = (View) iterator.next();
                // Ignored views are counted but not stored. For example, 5 views with 2 ignored
                // add 3 entries to rootMap, on top of any entries left from earlier scans.
                if (ignoredViews.containsKey(v)) {
                    ignoredCount++;
                } else {
                    // Auto views always block gestures.
                    rootMap.put(v, new ViewMeta(true));
                    trackView(SensitiveViewRegistryImpl.this, v);
                }
            }
            // Dropping an empty map keeps roots with nothing to hide out of autoViews, so
            // collectSnapshot gets null for them.
            if (rootMap.isEmpty()) {
                autoViews.remove(root);
            }
            // rootMap.size() counts every stored view for the root, including views from earlier
            // scans, not just the ones added now.
            ScanStats.INSTANCE.recordScan(root, allAuto.size(), rootMap.size(), ignoredCount);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    WeakHashMap rootMap = (WeakHashMap) autoViews.get(root);
                    if (rootMap == null) {
                        rootMap = new WeakHashMap();
                        autoViews.put(root, rootMap);
                    }
                    int ignoredCount = 0;
                    Iterator iterator = allAuto.iterator();
                    while (iterator.hasNext()) {
                        View v = (View) iterator.next();
                        if (ignoredViews.containsKey(v)) {
                            ignoredCount++;
                        } else {
                            rootMap.put(v, new ViewMeta(true));
                            trackView(SensitiveViewRegistryImpl.this, v);
                        }
                    }
                    if (rootMap.isEmpty()) {
                        autoViews.remove(root);
                    }
                    ScanStats.INSTANCE.recordScan(root, allAuto.size(), rootMap.size(), ignoredCount);
                }
            });
        }
    }

    @Override
    public void registerManualView(View view, boolean blockGestures) {
        // All operations run on the main thread
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            // Removing the view from ignoredViews first lets a manual registration override an
            // earlier ignore. A repeat registration replaces the meta, and putManualEntry saves a
            // descriptor so the view can be found again under later roots.
            this.ignoredViews.remove(view);
            this.manualViews.put(view, new ViewMeta(blockGestures));
            SensitiveViewRegistryImpl.this.putManualEntry(view, blockGestures);
            trackView(this, view);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ignoredViews.remove(view);
                    manualViews.put(view, new ViewMeta(blockGestures));
                    SensitiveViewRegistryImpl.this.putManualEntry(view, blockGestures);
                    trackView(SensitiveViewRegistryImpl.this, view);
                }
            });
        }
    }

    /**
     * A view whose top-level view is not a ViewGroup gets no descriptor and is kept only by direct
     * reference. Entries are keyed by descriptor equality, so registering a second view with an
     * equal descriptor only updates the stored gesture flag.
     */
    private final void putManualEntry(View view, boolean blockGestures) {
        ManualDescriptor descriptor = ManualDescriptor.Companion.describe(view);
        if (descriptor == null) {
            return;
        }
        ManualDescriptorEntry existing = (ManualDescriptorEntry) this.manualEntries.get(descriptor);
        if (existing != null) {
            existing.setBlockGestures(blockGestures);
        } else {
            this.manualEntries.put(descriptor, new ManualDescriptorEntry(descriptor, blockGestures));
        }
    }

    /**
     * Describes the view as it is now and removes the entry with an equal descriptor. For a view
     * with an id, the match ignores position; without one (-1), its current path and class must
     * equal the saved ones.
     */
    private final void removeManualEntry(View view) {
        ManualDescriptor descriptor = ManualDescriptor.Companion.describe(view);
        if (descriptor == null) {
            return;
        }
        this.manualEntries.remove(descriptor);
    }

    @Override
    public Set getSnapshot(CaptureRequest root) {
        boolean onMain = Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper());
        if (onMain) {
            return collectSnapshot(root);
        } else {
            // If we're not on main thread, marshal to main thread and wait
            CountDownLatch latch = new CountDownLatch(1);
            // holder starts as the empty set. That set is returned if the main thread does not
            // finish within SNAPSHOT_TIMEOUT_MS or the wait is interrupted; the posted task may
            // still run afterwards.
            final Ref.ObjectRef holder = new Ref.ObjectRef();
            holder.element = SetsKt.emptySet();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    holder.element = collectSnapshot(root);
                    latch.countDown();
                }
            });

            try {
                boolean completed = latch.await(SNAPSHOT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                if (!completed) {
                    Log.w(TAG, "SensitiveViewRegistryImpl: Timeout waiting for main-thread snapshot");
                }
            } catch (InterruptedException ignored) {
                Log.w(TAG, "SensitiveViewRegistryImpl: Snapshot interrupted", ignored);
                // await clears the interrupt flag when it throws, so the flag is set again for
                // code further up the stack.
                Thread.currentThread().interrupt();
            }
            return (Set) holder.element;
        }
    }

    @Override
    public List getTransitionRects() {
        boolean onMain = Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper());
        if (onMain) {
            return collectTransitionRects();
        }
        // Same post-and-wait pattern as getSnapshot. On a timeout or an interrupt, the caller gets
        // the empty list set here unless the task has already replaced it.
        CountDownLatch latch = new CountDownLatch(1);
        final Ref.ObjectRef holder = new Ref.ObjectRef();
        holder.element = CollectionsKt.emptyList();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                holder.element = collectTransitionRects();
                latch.countDown();
            }
        });

        try {
            boolean completed = latch.await(SNAPSHOT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (!completed) {
                Log.w(TAG, "SensitiveViewRegistryImpl: Timeout waiting for transition rects");
            }
        } catch (InterruptedException ignored) {
            Log.w(TAG, "SensitiveViewRegistryImpl: Transition rects interrupted", ignored);
            Thread.currentThread().interrupt();
        }
        return (List) holder.element;
    }

    @Override
    public void applyManualDescriptors(View root) {
        // On any other thread, the same scan runs later as ManualScanTask.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            ViewGroup group = root instanceof ViewGroup ? (ViewGroup) root : null;
            if (group == null || ((Map) SensitiveViewRegistryImpl.this.getManualEntries(SensitiveViewRegistryImpl.this)).isEmpty()) {
                return;
            }

            // The context class and window type are computed once per root and compared against
            // every descriptor. A root without WindowManager.LayoutParams has a null type, which
            // only matches descriptors saved with a null type.
            String contextSignature = ContextClassNames.getContextClassName(((ViewGroup) root).getContext());
            Integer windowType = null;
            ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
            WindowManager.LayoutParams wmLayoutParams = layoutParams instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) layoutParams : null;
            if (wmLayoutParams != null) {
                windowType = Integer.valueOf(wmLayoutParams.type);
            }

            Collection entries = ((Map) SensitiveViewRegistryImpl.this.getManualEntries(SensitiveViewRegistryImpl.this)).values();
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                ManualDescriptorEntry entry = (ManualDescriptorEntry) iterator.next();
                ManualDescriptor descriptor = entry.getDescriptor();
                if (!descriptor.matchesContext(contextSignature, windowType)) {
                    continue;
                }

                // findView tries the saved id first, then the saved child path.
                View found = descriptor.findView(group);
                if (found == null) {
                    continue;
                }
                boolean alreadyIgnored = SensitiveViewRegistryImpl.this.getIgnoredViews(SensitiveViewRegistryImpl.this).containsKey(found);
                boolean alreadyManual = SensitiveViewRegistryImpl.this.getManualViews(SensitiveViewRegistryImpl.this).containsKey(found);
                // Ignored or already-manual matches are left untouched. A new match gets the
                // entry's gesture flag and detach tracking.
                if (!alreadyIgnored && !alreadyManual) {
                    SensitiveViewRegistryImpl.this.getManualViews(SensitiveViewRegistryImpl.this).put(found, new ViewMeta(entry.getBlockGestures()));
                    trackView(SensitiveViewRegistryImpl.this, found);
                }
            }
        } else {
            mainHandler.post(new ManualScanTask(root, this));
        }
    }

    /**
     * Builds the occlusion entries for one root. It first adds attached manual views whose
     * top-level view is the request's root view, then attached auto views stored for that root
     * that are not also manual, so each view appears once and manual settings win. manualCount
     * includes detached manual views, and autoCount is the full auto map size including views that
     * are also manual; both are passed to ScanStats.
     */
    private final Set collectSnapshot(CaptureRequest root) {
        int manualCount = 0;
        Iterator countIt = manualViews.entrySet().iterator();
        while (countIt.hasNext()) {
            Map.Entry entry = (Map.Entry) countIt.next();
            View v = (View) entry.getKey();
            // The overflow branch is reached only if the count wraps past Integer.MAX_VALUE into
            // negative numbers.
            if (belongsToRoot(v, root) && ++manualCount < 0) {
                CollectionsKt.throwCountOverflow();
            }
        }

        WeakHashMap autoForRoot = (WeakHashMap) autoViews.get(root);
        Set des = SetsKt.createSetBuilder();
        Iterator manualIt = manualViews.entrySet().iterator();
        while (manualIt.hasNext()) {
            Map.Entry entry = (Map.Entry) manualIt.next();
            View v = (View) entry.getKey();
            ViewMeta meta = (ViewMeta) entry.getValue();
            if (belongsToRoot(v, root)) {

                // Detached views stay registered but are left out of the snapshot until they are
                // attached again.
                if (v.isAttachedToWindow()) {
                    des.add(new OcclusionEntry(v, ScanMode.MANUAL, meta.getBlockGestures()));
                }
            }
        }

        // Auto views are already grouped by root, so no belongsToRoot check is made for them.
        if (autoForRoot != null) {
            Iterator autoIt = autoForRoot.entrySet().iterator();
            while (autoIt.hasNext()) {
                Map.Entry entry = (Map.Entry) autoIt.next();
                View v = (View) entry.getKey();
                ViewMeta meta = (ViewMeta) entry.getValue();

                // Skipping views that are also manual keeps one entry per view, carrying the
                // manual gesture flag.
                if (manualViews.containsKey(v)) {

                    continue;
                }

                if (v.isAttachedToWindow()) {
                    des.add(new OcclusionEntry(v, ScanMode.AUTO, meta.getBlockGestures()));
                }
            }
        }

        Set snapshot = SetsKt.build(des);
        int autoCount = autoForRoot != null ? autoForRoot.size() : 0;
        ScanStats.INSTANCE.onScanFinished(root, manualCount, autoCount);
        return snapshot;
    }

    /**
     * Returns screen rectangles for every shown, non-empty manual view and for every such auto
     * view across all roots, not just one root. Each rect is the on-screen top-left corner plus
     * width and height: a 100×40 view at (20, 300) gives Rect(20, 300, 120, 340).
     */
    private final List collectTransitionRects() {
        List list = new ArrayList();
        // One buffer serves every view, because getLocationOnScreen overwrites both slots on each
        // call.
        int[] location = new int[2];

        for (Map.Entry entry : (Set<Map.Entry>) manualViews.entrySet()) {
            View v = (View) entry.getKey();
            ViewMeta meta = (ViewMeta) entry.getValue();

            try {
                // isShown also requires every ancestor to be visible. Zero-sized views are skipped
                // below, and an exception from one view skips only that view.
                if (v.isShown() && v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) {
                    v.getLocationOnScreen(location);
                    int width = v.getWidth();
                    int height = v.getHeight();

                    if (width > 0 && height > 0) {
                        Rect rect = new Rect(location[0], location[1], location[0] + width, location[1] + height);
                        list.add(new OcclusionArea(rect, meta.getBlockGestures()));
                    }
                }
            } catch (Exception ignored) {
            }
        }

        Iterator autoIt = autoViews.values().iterator();
        while (autoIt.hasNext()) {
            WeakHashMap autoMap = (WeakHashMap) autoIt.next();
            Iterator perWin = autoMap.entrySet().iterator();
            while (perWin.hasNext()) {
                Map.Entry entry = (Map.Entry) perWin.next();
                View v = (View) entry.getKey();
                ViewMeta meta = (ViewMeta) entry.getValue();

                // A view that is both manual and auto gives only its manual rect. A view stored as
                // auto under two roots gives one rect per root.
                if (manualViews.containsKey(v)) {

                    continue;
                }

                try {
                    if (v.isShown() && v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) {
                        v.getLocationOnScreen(location);
                        int width = v.getWidth();
                        int height = v.getHeight();

                        if (width > 0 && height > 0) {
                            Rect rect = new Rect(location[0], location[1], location[0] + width, location[1] + height);
                            list.add(new OcclusionArea(rect, meta.getBlockGestures()));
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return list;
    }

    /**
     * Compares the view's top-level view with the request's root view by identity. Any exception
     * from either call counts as not belonging.
     */
    private final boolean belongsToRoot(View v, CaptureRequest root) {
        try {
            View occlusionViewRoot = root.rootView();
            return v.getRootView() == occlusionViewRoot;
        } catch (Exception ignored) {

            return false;
        }
    }

    @Override
    public void registerIgnoredView(View view) {
        // All operations run on the main thread
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            // Mirrors registerManualView: it drops the manual record and its descriptor so no
            // later root re-adds the view, then marks the view ignored. Auto entries already
            // stored for the view are not removed here.
            this.manualViews.remove(view);
            this.ignoredViews.put(view, Unit.INSTANCE);
            SensitiveViewRegistryImpl.this.removeManualEntry(view);
            trackView(this, view);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manualViews.remove(view);
                    ignoredViews.put(view, Unit.INSTANCE);
                    SensitiveViewRegistryImpl.this.removeManualEntry(view);
                    trackView(SensitiveViewRegistryImpl.this, view);
                }
            });
        }
    }

    /**
     * Recipe for finding a manual view again under another root. It holds the view id, the root's
     * context class and window type, the child-index path from the root, and the view's class
     * name. A null context, type or class name accepts any value when matching.
     */
    public static final class ManualDescriptor {
        public static final Companion Companion = new Companion(null);

        private final int viewId;
        private final String contextSignature;
        private final Integer windowType;
        private final List hierarchyPath;
        private final String viewClassName;

        public ManualDescriptor(int viewId, String contextSignature, Integer windowType,
                                List hierarchyPath, String viewClassName) {
            this.viewId = viewId;
            this.contextSignature = contextSignature;
            this.windowType = windowType;
            this.hierarchyPath = hierarchyPath;
            this.viewClassName = viewClassName;
        }

        /**
         * Uses the id when one was saved (not -1) and the found view's class agrees; otherwise it
         * walks hierarchyPath. A null path gives null, and an empty path means the root itself.
         * For example, path [1, 0] takes the root's second child and then that child's first
         * child, returning null if the second child is not a ViewGroup or an index is out of
         * range.
         */
        public final View findView(ViewGroup root) {
            if (this.viewId != -1) {
                View byId = root.findViewById(this.viewId);
                if (byId != null && matchesViewClassName(byId)) {
                    return byId;
                }
            }
            if (this.hierarchyPath == null) {
                return null;
            }
            if (this.hierarchyPath.isEmpty()) {
                if (matchesViewClassName(root)) {
                    return root;
                }
                return null;
            }

            View current = root;
            Iterator iterator = this.hierarchyPath.iterator();
            while (iterator.hasNext()) {
                int index = ((Number) iterator.next()).intValue();
                ViewGroup currentGroup = current instanceof ViewGroup ? (ViewGroup) current : null;
                if (currentGroup == null) {
                    return null;
                }
                if (index < 0 || index >= currentGroup.getChildCount()) {
                    return null;
                }
                current = currentGroup.getChildAt(index);
            }

            if (matchesViewClassName(current)) {
                return current;
            }
            return null;
        }

        /**
         * A saved null accepts any value; otherwise the values must be equal, so a saved window
         * type never matches a root whose type is null.
         */
        public final boolean matchesContext(String contextClassName, Integer windowType) {
            boolean classMatch = this.contextSignature == null || Intrinsics.areEqual(this.contextSignature, contextClassName);
            boolean typeMatch = this.windowType == null || Intrinsics.areEqual(this.windowType, windowType);
            return classMatch && typeMatch;
        }

        private final boolean matchesViewClassName(View view) {
            if (this.viewClassName == null) {
                return true;
            }
            return Intrinsics.areEqual(view.getClass().getName(), this.viewClassName);
        }

        /**
         * Two descriptors that both carry an id are equal on id, context and window type alone, so
         * the same id at another position or with another class counts as the same view. Otherwise
         * the path and class name are compared instead of the id. hashCode uses only the context
         * and type, which keeps it consistent with both branches.
         */
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ManualDescriptor)) {
                return false;
            }
            if (this.viewId != -1 && ((ManualDescriptor) other).viewId != -1) {
                ManualDescriptor o = (ManualDescriptor) other;
                return this.viewId == o.viewId &&
                        Intrinsics.areEqual(this.contextSignature, o.contextSignature) &&
                        Intrinsics.areEqual(this.windowType, o.windowType);
            }
            ManualDescriptor o = (ManualDescriptor) other;
            return Intrinsics.areEqual(this.contextSignature, o.contextSignature) &&
                    Intrinsics.areEqual(this.windowType, o.windowType) &&
                    Intrinsics.areEqual(this.hierarchyPath, o.hierarchyPath) &&
                    Intrinsics.areEqual(this.viewClassName, o.viewClassName);
        }

        public int hashCode() {
            // Only the fields that both branches of equals compare are hashed.
            int result = (this.contextSignature != null ? this.contextSignature.hashCode() : 0) * 31;
            // Adds the raw window type, so a signature hash h with type 5 gives h * 31 + 5.
            result += (this.windowType != null ? this.windowType.intValue() : 0);
            return result;
        }

        public String toString() {
            return "ManualDescriptor(viewId=" + this.viewId + ", contextSignature=" + this.contextSignature +
                    ", windowType=" + this.windowType + ", hierarchyPath=" + this.hierarchyPath +
                    ", viewClassName=" + this.viewClassName + ")";
        }

        public static final class Companion {
            private Companion() {
            }

            /**
             * Returns null when the view's top-level view is not a ViewGroup. The path is empty
             * when the view is that root itself and null when it cannot be traced up to the root.
             * The id is stored as is, so a view without one (-1) skips the id branch in findView
             * and equals.
             */
            public final ManualDescriptor describe(View view) {
                View root = view.getRootView();
                ViewGroup rootGroup = root instanceof ViewGroup ? (ViewGroup) root : null;
                if (rootGroup == null) {
                    return null;
                }

                String contextSignature = ContextClassNames.getContextClassName(rootGroup.getContext());
                Integer windowType = null;
                ViewGroup.LayoutParams layoutParams = rootGroup.getLayoutParams();
                WindowManager.LayoutParams wmLayoutParams = layoutParams instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) layoutParams : null;
                if (wmLayoutParams != null) {
                    windowType = Integer.valueOf(wmLayoutParams.type);
                }

                List path = rootGroup == view
                        ? CollectionsKt.emptyList()
                        : buildHierarchyPath(rootGroup, view);

                String className = view.getClass().getName();
                return new ManualDescriptor(view.getId(), contextSignature, windowType, path, className);
            }

            /**
             * Climbs from the target to root, recording each view's index in its parent, then
             * reverses the list so it reads from the root down. A target that is child 0 of a
             * group which is child 1 of root is recorded as [0, 1] and returned as [1, 0]. Returns
             * null if a parent is not a ViewGroup or does not list the child.
             */
            private final List buildHierarchyPath(ViewGroup root, View target) {
                ArrayList indices = new ArrayList();
                View current = target;

                while (current != null && current != root) {
                    ViewParent parent = current.getParent();
                    ViewGroup parentGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                    if (parentGroup == null) {
                        return null;
                    }
                    int index = parentGroup.indexOfChild(current);
                    if (index == -1) {
                        return null;
                    }
                    indices.add(Integer.valueOf(index));
                    current = parentGroup;
                }

                if (current != root) {
                    return null;
                }

                CollectionsKt.reverse(indices);
                return indices;
            }

            public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }
        }
    }

    /**
     * Pairs a descriptor with the gesture flag given to views found through it. The flag is
     * updated in place when an equal descriptor is registered again.
     */
    public static final class ManualDescriptorEntry {
        private final ManualDescriptor descriptor;
        private boolean blockGestures;

        public ManualDescriptorEntry(ManualDescriptor descriptor, boolean blockGestures) {
            this.descriptor = descriptor;
            this.blockGestures = blockGestures;
        }

        public final ManualDescriptor getDescriptor() {
            return this.descriptor;
        }

        public final boolean getBlockGestures() {
            return this.blockGestures;
        }

        public final void setBlockGestures(boolean blockGestures) {
            this.blockGestures = blockGestures;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ManualDescriptorEntry)) {
                return false;
            }
            ManualDescriptorEntry o = (ManualDescriptorEntry) other;
            if (!Intrinsics.areEqual(this.descriptor, o.descriptor)) {
                return false;
            }
            return this.blockGestures == o.blockGestures;
        }

        public int hashCode() {
            return this.descriptor.hashCode() * 31 + Boolean.hashCode(this.blockGestures);
        }

        public String toString() {
            return "ManualDescriptorEntry(descriptor=" + this.descriptor + ", blockGestures=" + this.blockGestures + ")";
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
