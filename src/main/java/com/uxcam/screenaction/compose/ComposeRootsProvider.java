package com.uxcam.screenaction.compose;

/**
 * Type of the Compose roots provider from the SDK's Compose plug-in; ScreenActionModule creates it
 * only where Jetpack Compose is on the class path.
 */
public interface ComposeRootsProvider {
}
