package app.session

import org.json.JSONObject

/**
 * The payload is sent as its string form, with false as the second stopSession argument.
 */
private suspend fun Session.sendJson(payloadJson: JSONObject) =
    stopSession(payloadJson.toString(), false)
