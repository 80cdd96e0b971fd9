package com.uxcam.screenaction.compose;

/**
 * Type of the Compose screen-action provider from the SDK's Compose plug-in; ScreenActionModule
 * loads its implementation by name, so apps without Jetpack Compose run without it.
 */
public interface ComposeScreenActionProvider {
}
