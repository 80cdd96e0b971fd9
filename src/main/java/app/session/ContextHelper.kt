package app.session

/** The verification side's handle on the SDK core; its users only require that one is given. */
class ContextHelper
