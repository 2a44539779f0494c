/*
 * Holds the settings for an upload action: a flags value, an extra flags value, visibility,
 * enabled and auto switches, and a failure message. By default enabled and auto are true, visible
 * is false and flags is FLAG_0.
 */
package app.ui.holder;

public class UploadOptions {

    /**
     * FLAG_0 has no initializer, so it is 0. The other constants are distinct powers of two and
     * can be combined with bitwise OR, e.g. FLAG_2 | FLAG_8 gives 10.
     */
    public static int FLAG_0;

    public static int FLAG_2 = 2;

    public static int FLAG_4 = 4;

    public static int FLAG_8 = 8;

    public static int FLAG_16 = 16;

    private int flags=FLAG_0;

    private boolean enabled=true;

    private boolean auto=true;

    /**
     * The failure message stays at this default unless setMessage replaces it.
     */
    private String message="上传失败，请稍后再试！";

    private int extraFlags;

    private boolean visible;

    public UploadOptions() {
    }

    /**
     * This constructor leaves auto and the message at their defaults and extraFlags at 0.
     */
    public UploadOptions(int flags, boolean visible, boolean enabled) {
        this.flags = flags;
        this.visible = visible;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getExtraFlags() {
        return extraFlags;
    }

    public void setExtraFlags(int extraFlags) {
        this.extraFlags = extraFlags;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
