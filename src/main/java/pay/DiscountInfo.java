package pay;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A recharge discount of the user: discount in percent of the price (85 = 8.5折), until expire
 * ("yyyy-MM-dd HH:mm:ss"). It counts while not invalidated and not expired.
 */
public class DiscountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int discount;
    private String expire;
    private boolean invalid;

    public int getDiscount() {
        return discount;
    }

    public String getExpire() {
        return expire;
    }

    public boolean isValid() {
        if (invalid || discount <= 0 || discount >= 100) {
            return false;
        }
        if (expire == null || expire.trim().length() == 0) {
            return true;
        }
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(expire.trim());
            return end.getTime() > System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    /** Marks it used up. */
    public void invalid() {
        this.invalid = true;
    }
}
