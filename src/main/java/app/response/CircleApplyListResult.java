/*
 * Holds one page of CircleJoinApply entries together with an isEnd flag that tells a caller
 * whether more pages follow.
 */
package app.response;

import com.pelverix.model.CircleJoinApply;

import java.io.Serializable;
import java.util.List;

public class CircleApplyListResult implements Serializable {

    /**
     * Nothing in this class assigns it, so it reads false unless filled from outside.
     */
    boolean isEnd;
    List<CircleJoinApply> applys;

    public boolean isEnd() {
        return isEnd;
    }

    public List<CircleJoinApply> getApplys() {
        return applys;
    }
}
