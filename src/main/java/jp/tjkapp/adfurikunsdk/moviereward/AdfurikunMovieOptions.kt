package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Options every network worker reads: the user's ad consent (null: not given), the user's age
 * (0: not given) and the sound of movie ads (null: each network's own default).
 */
object AdfurikunMovieOptions {

    @get:JvmName("hasUserConsentValue")
    var hasUserConsent: Boolean? = null

    @get:JvmName("commonUserAgeValue")
    var commonUserAge: Int = 0

    @get:JvmName("soundStatusValue")
    var soundStatus: AdfurikunSdk.Sound? = null

    fun getHasUserConsent(): Boolean? = hasUserConsent

    fun getCommonUserAge(): Int = commonUserAge

    fun getSoundStatus(): AdfurikunSdk.Sound? = soundStatus
}
