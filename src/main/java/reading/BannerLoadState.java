package reading;

/** Load state of the reader's bottom banner advert. */
public enum BannerLoadState {
    IDLE, LOADING, SUC, FAIL
}
