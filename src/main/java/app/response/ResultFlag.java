/*
 * Wraps one boolean outcome that reads false unless set from outside.
 */
package app.response;

import java.io.Serializable;

public class ResultFlag implements Serializable {

    boolean result;

    public boolean isResult() {
        return result;
    }
}
