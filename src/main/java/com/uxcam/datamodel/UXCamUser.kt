package com.uxcam.datamodel

/** A user the app identified; previous holds the properties of the user before, when it changed. */
class UXCamUser(identity: String?) : UserProperties() {
    @JvmField
    var previous: UserProperties? = null

    init {
        this.identity = identity
    }
}
