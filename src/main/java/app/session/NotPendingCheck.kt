/*
 * Returns true unless the held value, cast to Locator, is a StoppingSession.
 */
package app.session

internal class NotPendingCheck(
    var value: Any?,
) {
    fun check(): Boolean {
        val state: app.session.Locator = value as app.session.Locator
        return state !is StoppingSession
    }
}
