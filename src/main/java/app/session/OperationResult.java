/*
 * Abstract base type with no members, used for the results passed to ResumeOnceCallback.
 */
package app.session;

public abstract class OperationResult {

}
