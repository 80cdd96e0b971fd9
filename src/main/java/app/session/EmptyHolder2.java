/*
 * Declares a final class with no fields, constructors or methods.
 */
package app.session;

public final class EmptyHolder2 {

}
