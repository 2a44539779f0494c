/*
 * Holds a serializable list of Activity2 entries and hands back the stored list, not a copy,
 * through its single getter.
 */
package app.response;

import com.pelverix.model.Activity2;

import java.io.Serializable;
import java.util.List;

public class ActivityListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Activity2> acivities;

    public List<Activity2> getAcivities() {
        return acivities;
    }
}
