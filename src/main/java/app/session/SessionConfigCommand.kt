package app.session

/** Commands that configure the lifecycle (the short break). */
abstract class SessionConfigCommand : SessionEvent()
