package app.session;

/**
 * Device class used to pick a quality preset table: MOBILE uses the primary presets, TABLET the
 * secondary ones.
 */
public enum DeviceType {
    MOBILE,
    TABLET
}
