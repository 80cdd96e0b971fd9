package app.user

/** The user a recording is made for: the identity the app set and its session token. */
data class UserSession(val userId: String?, val token: String?)
