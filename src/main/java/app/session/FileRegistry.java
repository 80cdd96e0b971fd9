/*
 * Records the absolute paths of files in two structures. The concurrent set is kept current by add
 * and remove. The insertion-ordered copy-on-write list only grows, because remove() never touches
 * it. addIfAbsent keeps each path at most once in that list.
 */
package app.session;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class FileRegistry implements Hook {
    public static final Lazy lazyHolder = LazyKt.lazy(ProcessorFactory.INSTANCE);
    public final Set paths;
    public final CopyOnWriteArrayList orderedPaths;

    public FileRegistry() {
        Set set = Collections.newSetFromMap(new ConcurrentHashMap());
        this.paths = set;
        this.orderedPaths = new CopyOnWriteArrayList();
    }

    public void add(File file) {
        String absolutePath = file.getAbsolutePath();
        Set set = this.paths;
        // The path is added to both the set and the ordered list, so the set always holds a subset
        // of the list's entries.
        set.add(absolutePath);
        this.orderedPaths.addIfAbsent(absolutePath);
    }

    public void remove(File file) {
        this.paths.remove(file.getAbsolutePath());
    }
}
