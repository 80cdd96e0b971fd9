/*
 * Implements ComposeRootsProvider without declaring any members of its own.
 */
package app.screenaction;

public final class ScreenActionMarker implements com.uxcam.screenaction.compose.ComposeRootsProvider {
}
