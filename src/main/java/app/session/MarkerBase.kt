package app.session

/** Commands that reset lifecycle bookkeeping. */
abstract class MarkerBase : SessionEvent()
