/*
 * Immutable holder of the status bar height as measured by its creator.
 */
package statusbar;

/** The status bar's measures. */
public class StatusBarInfo {

    private final int height;

    public StatusBarInfo(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
