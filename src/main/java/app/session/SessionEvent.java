/*
 * Empty abstract base type with no members.
 */
package app.session;

public abstract class SessionEvent {}
