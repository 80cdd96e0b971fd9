/*
 * Declares an empty abstract base type with no fields or methods.
 */
package app.session;

public abstract class BaseRecord2 {
}
