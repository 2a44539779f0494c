package types;

/** Which VIP books a list asks for (the server's VIPReqType). */
public class AccountTarget {

    /** Books found by a keyword. */
    public static final AccountTarget KeyWords = new AccountTarget(0);

    public final int vipReqType;

    public AccountTarget(int vipReqType) {
        this.vipReqType = vipReqType;
    }

    public static AccountTarget fromType(int vipReqType) {
        return vipReqType == KeyWords.vipReqType ? KeyWords : new AccountTarget(vipReqType);
    }
}
