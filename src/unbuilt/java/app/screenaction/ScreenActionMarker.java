package app.screenaction;

/**
 * Declares no members and adds nothing beyond the ComposeRootsProvider type.
 */
public final class ScreenActionMarker implements app.compose.ComposeRootsProvider {
}
