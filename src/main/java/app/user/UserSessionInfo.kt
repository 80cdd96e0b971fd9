package app.user

/** Holds the user of the current recording; null until the app identifies one. */
class UserSessionInfo {
    @Volatile
    var current: UserSession? = null
}
