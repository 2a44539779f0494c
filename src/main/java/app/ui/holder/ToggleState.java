/*
 * A mutable on/off flag used as per-item state; it is set in the constructor and can be changed
 * later.
 */
package app.ui.holder;

public class ToggleState {

    private boolean toggled;

    public ToggleState(boolean toggled) {
        this.toggled = toggled;
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

}
