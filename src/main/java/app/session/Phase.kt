package app.session

/** The two init phases after verification: the context phase, then the activity phase. */
enum class Phase { CONTEXT, ACTIVITY }
