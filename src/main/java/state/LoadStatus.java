package state;

/** The load state of the reader's content. */
public enum LoadStatus {
    IDLE, LOADING, FAIL, SUC
}
