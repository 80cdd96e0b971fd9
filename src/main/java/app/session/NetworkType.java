package app.session;

/** The network the device uploads over; the order is the one ModularFileUploader switches on. */
public enum NetworkType {
    WIFI,
    MOBILE,
    NONE
}
