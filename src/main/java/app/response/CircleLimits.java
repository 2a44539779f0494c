/*
 * Holds three integer limits for circles, all read-only here and left at 0 unless filled from
 * outside.
 */
package app.response;

import java.io.Serializable;

public class CircleLimits implements Serializable {

    private int maxMembers;
    private int maxInvitation;
    private int minFriends;

    public int getMaxMembers() {
        return maxMembers;
    }

    public int getMaxInvitation() {
        return maxInvitation;
    }

    public int getMinFriends() {
        return minFriends;
    }
}
