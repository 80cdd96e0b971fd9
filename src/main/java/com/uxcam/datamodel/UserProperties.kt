package com.uxcam.datamodel

/** What the app tells about its user: the identity and the user properties kept across sessions. */
open class UserProperties {
    @JvmField
    var identity: String? = null

    @JvmField
    val properties: MutableMap<String, Any?> = HashMap()
}
