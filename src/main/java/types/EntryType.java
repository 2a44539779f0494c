package types;

/** How a purchase screen was entered. */
public enum EntryType {
    batch_buy
}
