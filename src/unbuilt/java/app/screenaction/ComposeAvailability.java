package app.screenaction;

public abstract class ComposeAvailability {
    /**
     * Built from ComposeAvailabilityChecker.INSTANCE, whose invoke() holds the actual check.
     */
    public static final O8.h_2 availability = O8.i_2.b(ComposeAvailabilityChecker.INSTANCE);
}
