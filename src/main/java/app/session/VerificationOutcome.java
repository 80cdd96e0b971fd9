/*
 * Empty abstract base class that declares no state or behaviour of its own.
 */
package app.session;

public abstract class VerificationOutcome {
}
