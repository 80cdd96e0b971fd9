package app.session

/** The app moving between foreground and background. */
abstract class AppStateEvent : SessionEvent()
