package app.session

/** A backend cancel that did not get through (network or server failure); it is kept to be sent again. */
class CancelledException(message: String) : Exception(message)
