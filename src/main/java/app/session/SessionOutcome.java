/*
 * Empty abstract base type; RequestedOutcome extends it.
 */
package app.session;

public abstract class SessionOutcome {}
