/*
 * Requests a stop, passing the JSON payload serialized as a string.
 */
package app.session

import org.json.JSONObject

private suspend fun SessionStopper.sendJson(payloadJson: JSONObject) =
    requestStop(false, payloadJson.toString(), false, null)
