/*
 * Holds a reward's gold amount, text, type and image, with static type values to compare getType
 * against.
 */
package com.pelverix.model;

public class SignReward {

    public static int RewardComplementCard = 1;
    /**
     * Has no initializer, so it holds 0, which is also what type reads when never set.
     */
    public static int RewardVip;

    int gold;
    String reward;
    int type;

    String image;

    public int getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public int getGold() {
        return gold;
    }


    /**
     * Gold is the only field with a setter.
     */
    public void setGold(int gold) {
        this.gold = gold;
    }

    @Override
    public String toString() {
        return "SignReward{" +
                "gold=" + gold +
                ", reward='" + reward + '\'' +
                ", type=" + type +
                ", image='" + image + '\'' +
                '}';
    }
}
