/*
 * Holds one page of GroupInfo circles plus an isEnd flag marking the last page for callers that
 * page through.
 */
package app.response;

import com.pelverix.model.GroupInfo;

import java.io.Serializable;
import java.util.List;

public class CircleListPage implements Serializable {

    boolean isEnd;
    List<GroupInfo> circles;

    /**
     * Exposed as getIsEnd rather than isEnd, so the bean property name differs from the one in
     * CircleApplyListResult.
     */
    public boolean getIsEnd() {
        return isEnd;
    }

    public List<GroupInfo> getCircles() {
        return circles;
    }
}
