package types;

/** Purchase actions reported from batch download. */
public enum BuyAction {
    custom_buy
}
