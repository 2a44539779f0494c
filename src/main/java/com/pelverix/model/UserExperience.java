/*
 * Read-only level data: the current level, the experience points and the points needed for the
 * next level, all ints that default to 0 when unset.
 */
package com.pelverix.model;

import java.io.Serializable;

/** The user's level and experience. */
public class UserExperience implements Serializable {

    private static final long serialVersionUID = 1L;

    private int level;
    private int experience;
    private int nextLevelExperience;

    public int getLevel() {
        return level;
    }

    public int getExperience() {
        return experience;
    }

    public int getNextLevelExperience() {
        return nextLevelExperience;
    }
}
