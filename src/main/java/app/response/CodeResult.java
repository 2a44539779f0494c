/*
 * Wraps a single string code value with a getter, null unless set.
 */
package app.response;

import java.io.Serializable;

public class CodeResult implements Serializable {

    String code;

    public String getCode() {
        return code;
    }

}
