package jp.tjkapp.adfurikunsdk.moviereward

/** The app-open ad that played: its campaign and the network that served it. */
data class AppOpenAdData(val campaignId: String?, val adNetworkKey: String, val adNetworkName: String)
