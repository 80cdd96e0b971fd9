package app.session

/** The two files of a session that SessionUploader sends, data first. */
enum class FileKind { DATA, VIDEO }
