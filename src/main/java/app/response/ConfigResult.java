/*
 * Carries configuration as a string-to-string map, returned by reference from its getter.
 */
package app.response;

import java.io.Serializable;
import java.util.Map;

public class ConfigResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing here assigns it, so the getter returns null until the map is filled in from outside.
     */
    private Map<String, String> configDetail;

    public Map<String, String> getConfigDetail() {
        return configDetail;
    }

}
