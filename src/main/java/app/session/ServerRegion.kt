package app.session

/** The backend the manifest's region names; its value selects the verify URL template. */
enum class ServerRegion(@JvmField val value: String) { PRODUCTION("production"), STAGING("staging") }
