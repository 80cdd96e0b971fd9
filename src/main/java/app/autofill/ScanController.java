package app.autofill;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds the ViewHierarchyChecker it was built with. That reference never changes after
 * construction.
 */
public final class ScanController implements ForegroundListener {
    public static final Companion Companion = new Companion(null);
    private final ViewHierarchyChecker viewHierarchyChecker;

    public ScanController(ViewHierarchyChecker viewHierarchyChecker) {
        this.viewHierarchyChecker = viewHierarchyChecker;
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The marker argument is ignored. This simply calls the private constructor.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
