package app.autofill;

/** Checks a view hierarchy for the scan controller. */
public interface ViewHierarchyChecker {
}
