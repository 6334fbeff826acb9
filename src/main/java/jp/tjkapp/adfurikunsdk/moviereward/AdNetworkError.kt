package jp.tjkapp.adfurikunsdk.moviereward

/** Why one network could not load or play. */
data class AdNetworkError(
    val adNetworkKey: String,
    val errorCode: Int? = null,
    val message: String? = null
)
