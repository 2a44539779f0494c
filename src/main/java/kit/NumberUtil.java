package kit;

import java.math.BigDecimal;

/** Rounding for display. */
public class NumberUtil {

    /** Rounded half-up to two decimals. */
    public static float formatNumber(float value) {
        return formatNumber(value, 2);
    }

    /** Rounded half-up to the given number of decimals. */
    public static float formatNumber(float value, int decimals) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return value;
        return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** Rounded half-up to two decimals, as a float. */
    public static float formatNumber(double value) {
        return formatNumber((float) value, 2);
    }
}
