package reading;

/** How a chapter purchase was made: the single chapter ("zenben") or a batch. */
public enum BuyMode {
    zenben_buy, batch_buy
}
