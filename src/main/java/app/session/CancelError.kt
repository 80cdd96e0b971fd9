package app.session

/** Why a cancel request was not carried out. */
enum class CancelError { ALREADY_CANCELLED }
