package app.screenaction;

import app.screenaction.source.ScreenActionSource;
import app.session.DeviceQuirks;

/** The module's screen-action source, built with the module's device quirks, which it keeps none of. */
public final class ScreenActionSourceImpl implements ScreenActionSource {
    public ScreenActionSourceImpl(DeviceQuirks deviceQuirks) {
    }
}
