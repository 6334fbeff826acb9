package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * A rewarded movie ad unit. Loading and playing go through the network workers (the rewarded-movie
 * issue); until then no network is available and a load reports NO_AD.
 */
public class AdfurikunMovieReward {

    private final String appId;
    private final Activity activity;
    private AdfurikunMovieRewardListener listener;
    private boolean prepared;

    public AdfurikunMovieReward(String appId, Activity activity, boolean autoLoad) {
        this.appId = appId;
        this.activity = activity;
    }

    public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            AdfurikunSdk.mainThreadHandler.post(() -> listener.onPrepareFailure(
                    new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD)));
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void play() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }
}
