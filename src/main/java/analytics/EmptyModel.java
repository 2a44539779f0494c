/*
 * Serializable type with no fields and no behaviour beyond its fixed serial version.
 */
package analytics;

import java.io.Serializable;

public class EmptyModel implements Serializable {

    private static final long serialVersionUID = 1L;

}
