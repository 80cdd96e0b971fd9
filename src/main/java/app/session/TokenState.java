package app.session;

/** What the cached upload tokens of a session are worth: ValidTokens, ExpiredTokens or MissingTokens. */
public abstract class TokenState {
}
