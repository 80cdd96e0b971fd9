package app.screenaction;

import app.screenaction.source.ScreenActionSource;
import app.session.DeviceQuirks;

/** The module's screen-action source, built with the module's device quirks. */
public final class ScreenActionSourceImpl implements ScreenActionSource {
    public final DeviceQuirks deviceQuirks;

    public ScreenActionSourceImpl(DeviceQuirks deviceQuirks) {
        this.deviceQuirks = deviceQuirks;
    }
}
