/*
 * Pairs a Circle with a flag saying whether the user has joined it, both readable but not settable
 * here.
 */
package app.response;

import com.pelverix.model.Circle;

import java.io.Serializable;

public class CircleJoinState implements Serializable {

    boolean isJoined;
    Circle circle;

    public boolean isJoined() {
        return isJoined;
    }

    public Circle getCircle() {
        return circle;
    }
}
