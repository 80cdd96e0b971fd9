package app.autofill;

public enum ScanMode {
    MANUAL,
    AUTO;

    /**
     * The lookup is built from values(), which lists MANUAL first, then AUTO.
     */
    private static final V8.a_2 modeLookup = V8.b_2.a(values());
}
