package app.occlusion

/** Per-screen capture preferences a [PreferencesProvider] hands to a capture request. */
class OcclusionPreferences
