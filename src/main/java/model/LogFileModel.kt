package model

/**
 * One of the SDK's log files: the name its row shows and the path it is read and shared from.
 */
data class LogFileModel(val fileName: String, val filePath: String)
