/*
 * Declares an abstract class with no members, usable only as a base type.
 */
package app.session;

public abstract class SessionEvent3 {
}
