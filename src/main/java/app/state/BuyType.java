package app.state;

/** How chapters are being bought. */
public enum BuyType {
    signle_buy, zenben_buy, batch_buy
}
