package com.uxcam.screenshot.model;

import java.util.List;

/** A public occlusion setting: which screens it covers and whether gestures there are kept. */
public interface UXCamOcclusion {
    boolean isWithoutGesture();

    List<String> getScreens();

    boolean getExcludeMentionedScreens();
}
