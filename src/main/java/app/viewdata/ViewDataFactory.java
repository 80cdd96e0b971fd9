package app.viewdata;

import app.data.ScreenAction;

import com.uxcam.screenaction.models.UXCamView;

/** Builds the screen action for a touched view; hidden views give an action without their details. */
public interface ViewDataFactory {
    ScreenAction createViewData(UXCamView uxCamView, float scale, boolean hidden);
}
