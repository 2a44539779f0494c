package action;

/** Page actions reported from the reader. */
public enum PageAction {
    batch_buy
}
