package ag;

import java.io.Serializable;

/**
 * The macro names in an ad's click urls that stand for the click time and the touch points.
 */
public class ApiAdClickMacros implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ts;
    private String clkDownX;
    private String clkDownY;
    private String clkUpX;
    private String clkUpY;

    public String getTs() {
        return ts;
    }

    public String getClkDownX() {
        return clkDownX;
    }

    public String getClkDownY() {
        return clkDownY;
    }

    public String getClkUpX() {
        return clkUpX;
    }

    public String getClkUpY() {
        return clkUpY;
    }
}
