package com.uxcam.datamodel

/** What the app tells about its user: the user properties kept across sessions. */
class UserProperties {
    @JvmField
    val properties: MutableMap<String, Any?> = HashMap()
}
