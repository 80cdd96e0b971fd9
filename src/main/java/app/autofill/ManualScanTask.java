/*
 * Re-finds manually registered views inside a window root from their saved descriptors, on the
 * main thread. The registry posts this task when applyManualDescriptors is called from another
 * thread, and it runs the same steps as that method's main-thread branch. It reads the root's
 * context class and window type once. It then asks each descriptor whose context matches to locate
 * its view, records each newly found view as manual with the entry's gesture flag, and tracks it
 * for detach.
 */
package app.autofill;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class ManualScanTask implements Runnable {
    final View view;
    final SensitiveViewRegistryImpl registry;

    public ManualScanTask(View view, SensitiveViewRegistryImpl registry) {
        this.view = view;
        this.registry = registry;
    }

    @Override
    public final void run() {

        View root = view;
        ViewGroup group = root instanceof ViewGroup ? (ViewGroup) root : null;
        // Only a ViewGroup can be searched, and with no saved descriptors there is nothing to look
        // for.
        if (group == null || ((Map) registry.getManualEntries(registry)).isEmpty()) {
            return;
        }

        String contextSignature = ContextClassNames.getContextClassName(((ViewGroup) view).getContext());
        Integer windowType = null;
        ViewGroup.LayoutParams layoutParams = ((ViewGroup) view).getLayoutParams();
        WindowManager.LayoutParams wmLayoutParams = layoutParams instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) layoutParams : null;
        if (wmLayoutParams != null) {
            windowType = Integer.valueOf(wmLayoutParams.type);
        }

        Collection entries = ((Map) registry.getManualEntries(registry)).values();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            SensitiveViewRegistryImpl.ManualDescriptorEntry entry = (SensitiveViewRegistryImpl.ManualDescriptorEntry) iterator.next();
            SensitiveViewRegistryImpl.ManualDescriptor descriptor = entry.getDescriptor();
            if (!descriptor.matchesContext(contextSignature, windowType)) {

                continue;
            }

            View found = descriptor.findView(group);
            if (found == null) {

                continue;
            }

            // A found view that the caller marked ignored, or that is already manual, keeps its
            // current state, so a descriptor match never overwrites an explicit registration.
            boolean alreadyIgnored = registry.getIgnoredViews(registry).containsKey(found);
            boolean alreadyManual = registry.getManualViews(registry).containsKey(found);
            if (!alreadyIgnored && !alreadyManual) {
                registry.getManualViews(registry).put(found, new SensitiveViewRegistryImpl.ViewMeta(entry.getBlockGestures()));
                SensitiveViewRegistryImpl.trackView(registry, found);
            }
        }
    }
}
