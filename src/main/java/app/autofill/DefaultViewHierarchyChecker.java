package app.autofill;

/**
 * It declares no members of its own, only the ViewHierarchyChecker type.
 */
public final class DefaultViewHierarchyChecker implements ViewHierarchyChecker {
}
