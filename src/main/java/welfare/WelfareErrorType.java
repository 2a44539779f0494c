package welfare;

/** Which sign-in request failed. */
public enum WelfareErrorType {
    LOAD_INFO, SIGN, REPAIR, PRIZE
}
