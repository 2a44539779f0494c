package track;

/** Purchase kinds tracked from the buy screens. */
public enum BuyTrack {
    zenben_buy
}
