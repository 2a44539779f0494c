/*
 * Wraps a single string id value, null unless filled from outside.
 */
package app.response;

import java.io.Serializable;

public class IdResult implements Serializable {

    String id;

    public String getId() {
        return id;
    }

}
