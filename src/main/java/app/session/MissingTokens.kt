package app.session

/** No cached verify answer for the session, so its upload tokens must be fetched again. */
object MissingTokens : TokenState()
