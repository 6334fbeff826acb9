package jp.tjkapp.adfurikunsdk.moviereward

/** What an app-open ad reports to the app. */
interface AdfurikunAppOpenAdListener {
    fun onPrepareSuccess(appId: String?)
    fun onPrepareFailure(appId: String?, error: AdfurikunMovieError)
    fun onStartPlaying(data: AppOpenAdData)
    fun onFailedPlaying(data: AppOpenAdData, error: AdfurikunMovieError?)
    fun onAdClose(data: AppOpenAdData)
}
