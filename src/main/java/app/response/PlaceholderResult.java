/*
 * Serializable result type with no fields, usable wherever a result object is required but no data
 * comes back.
 */
package app.response;

import java.io.Serializable;

public class PlaceholderResult implements Serializable {

    private static final long serialVersionUID = 1L;

}
