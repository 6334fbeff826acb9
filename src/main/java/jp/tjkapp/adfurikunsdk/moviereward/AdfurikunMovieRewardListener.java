package jp.tjkapp.adfurikunsdk.moviereward;

/** What a rewarded movie reports to the app. */
public interface AdfurikunMovieRewardListener {
    void onPrepareSuccess(boolean isManualLoad);

    void onPrepareFailure(AdfurikunMovieError error);

    void onStartPlaying(MovieRewardData data);

    void onFinishedPlaying(MovieRewardData data);

    void onFailedPlaying(MovieRewardData data);

    void onAdClose(MovieRewardData data);
}
