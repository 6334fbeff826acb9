package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;
import java.util.List;

/** Why a movie ad could not be prepared or played, with the errors of the networks that were tried. */
public class AdfurikunMovieError {

    public enum MovieErrorType {
        LOADING,
        NO_AD,
        API_REQUEST_FAILURE,
        PLAYER_ITEM_PLAY_FAILURE
    }

    private final MovieErrorType errorType;
    private final List<AdNetworkError> adNetworkErrors = new ArrayList<>();

    public AdfurikunMovieError(MovieErrorType errorType) {
        this.errorType = errorType;
    }

    public AdfurikunMovieError(MovieErrorType errorType, List<AdNetworkError> adNetworkErrors) {
        this.errorType = errorType;
        if (adNetworkErrors != null) {
            this.adNetworkErrors.addAll(adNetworkErrors);
        }
    }

    public MovieErrorType getErrorType() {
        return errorType;
    }

    public List<AdNetworkError> getAdNetworkErrors() {
        return adNetworkErrors;
    }
}
