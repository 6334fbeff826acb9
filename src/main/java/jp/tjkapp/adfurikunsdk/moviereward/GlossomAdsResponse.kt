package jp.tjkapp.adfurikunsdk.moviereward

/** What an HTTP request gave: the body, the status code and whether it succeeded (200). */
class GlossomAdsResponse {
    var data: String? = null
    var responseCode: Int = 0
    var success: Boolean = false
}
