package app.autofill;

public enum ScanMode {
    MANUAL,
    AUTO;

    /**
     * The lookup is built from values(), which lists MANUAL first, then AUTO.
     */
    private static final kotlin.enums.EnumEntries modeLookup = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
