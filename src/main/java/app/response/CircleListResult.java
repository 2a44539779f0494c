/*
 * Carries an unpaged list of GroupInfo circles, returned unchanged by its getter.
 */
package app.response;

import com.pelverix.model.GroupInfo;

import java.io.Serializable;
import java.util.List;

public class CircleListResult implements Serializable {

    List<GroupInfo> circles;

    public List<GroupInfo> getCircles() {
        return circles;
    }
}
