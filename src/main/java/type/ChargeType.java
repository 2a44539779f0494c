package type;

/** Charge filter of the category screen. */
public enum ChargeType {
    Default
}
