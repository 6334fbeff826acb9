package jp.tjkapp.adfurikunsdk.moviereward;

/** Why a movie ad could not be prepared or played. */
public class AdfurikunMovieError {

    public enum MovieErrorType {
        LOADING,
        NO_AD,
        API_REQUEST_FAILURE,
        PLAYER_ITEM_PLAY_FAILURE
    }

    private final MovieErrorType errorType;

    public AdfurikunMovieError(MovieErrorType errorType) {
        this.errorType = errorType;
    }

    public MovieErrorType getErrorType() {
        return errorType;
    }
}
