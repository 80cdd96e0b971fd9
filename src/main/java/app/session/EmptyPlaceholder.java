/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package app.session;

public final class EmptyPlaceholder {}
