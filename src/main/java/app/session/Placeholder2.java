/*
 * Empty final class with no fields, constructors or methods declared.
 */
package app.session;

public final class Placeholder2 {
}
