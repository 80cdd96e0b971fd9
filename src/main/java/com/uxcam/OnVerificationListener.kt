package com.uxcam

/** Told whether the session the SDK was asked to start passed its app key's verification. */
interface OnVerificationListener {
    fun onVerified()

    fun onError(message: String)
}
