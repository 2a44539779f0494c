package com.yq.adt;

/**
 * The ad platforms. The int value travels in messages and in NativeAdResponse.getAdPlatform(), and
 * intValueOf turns it back; an unknown value gives none.
 */
public enum Adv_Type {
    none(0), gdt(1), bai_du(2), tt(3), self(4), api_magic_mobile(5), sig_mob(6);

    private final int value;

    Adv_Type(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Adv_Type intValueOf(int value) {
        for (Adv_Type t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return none;
    }
}
