/*
 * Holds the probe result of ComposeAvailabilityChecker, computed once on first access.
 */
package app.screenaction;

public abstract class ComposeAvailability {
    public static final kotlin.Lazy availability = kotlin.LazyKt.lazy(ComposeAvailabilityChecker.INSTANCE);
}
