package com.pelverix.model;

/**
 * Describes one voice with a name and a nickname. Its selected value is kept as a string, not a
 * boolean.
 */
public class TtsVoice {
    private String name;
    private String selected;
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public String getSelected() {
        return selected;
    }
}
