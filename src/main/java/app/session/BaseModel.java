/*
 * Declares an empty abstract base type with no members or behavior.
 */
package app.session;

public abstract class BaseModel {
}
