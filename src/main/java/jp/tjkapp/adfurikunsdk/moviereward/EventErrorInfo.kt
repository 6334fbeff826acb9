package jp.tjkapp.adfurikunsdk.moviereward

/** The error part of an error event: its type, the network's code and message. */
data class EventErrorInfo(val type: String, val errorCode: Int, val errorMessage: String)
